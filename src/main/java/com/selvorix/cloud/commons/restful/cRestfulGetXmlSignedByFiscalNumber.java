/*
 * Fetches the signed XML for one fiscal document, addressed by a serial number and a fiscal
 * number, from the fiscalization server. The constructor fixes the whole request, including the
 * URL path, so an instance serves one lookup only. beforeRun attaches the current session token
 * just before the call. afterRun maps the reply onto the callback in one of three ways: the parsed
 * "data" object on success, generateErrorPassThrough for an invalid reply, or an Error status
 * carrying the exception or a localized message.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cTicketResponse;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class cRestfulGetXmlSignedByFiscalNumber extends cRestfulBase {
    public String serialNumber;
    public String documentNumber;

    public cRestfulGetXmlSignedByFiscalNumber(String serial, String fiscalnumber) {
        mRequestKind = RequestKind.GET;
        serialNumber = serial;
        documentNumber = fiscalnumber;
        mSERVER = cCloudServices.getCloudFiscalizationServer();
        // Both values are appended without encoding, so serial "A1" and number "42" give
        // "/signedXml/fiscalNumber/A1/42".
        mSERVICE = "/signedXml/fiscalNumber/"+serialNumber+"/"+documentNumber;
        this.setReturnInMainThread(true);
        CONNECT_TIMEOUT = 30000;
        READ_TIMEOUT = 30000;
    }

    @Override
    public JSONObject setParams() {
        // A GET sends no body, because the path already carries both identifiers.
        return null;
    }

    @Override
    public void beforeRun() {
        // The token is read when the request runs, not when it is built, so a session refreshed in
        // between is still used.
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse mResponse) {
        if (mResponse != null) {
            try {
                if (mResponse.isValid()) {
                    JSONObject responseJSON = new JSONObject(mResponse.getResponse());
                    // A reply without a "data" object throws JSONException here, and the catch
                    // below reports it.
                    JSONObject obj = responseJSON.getJSONObject("data");
                    Gson gson = new GsonBuilder()
                            .create();
                    cTicketResponse.cTicketResponseFiscal cResponse = gson.fromJson(obj.toString(), cTicketResponse.cTicketResponseFiscal.class);
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, cResponse);
                } else {
                    // An invalid reply goes to generateErrorPassThrough instead of this method's
                    // own callback calls.
                    generateErrorPassThrough(mResponse);
                }
            } catch (Exception e) {
                // The Error callback carries the exception itself, so callers can inspect what
                // failed.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, e);
            }
        } else {
            // With no response at all, the payload is a localized text instead of an exception.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        }
    }

}
