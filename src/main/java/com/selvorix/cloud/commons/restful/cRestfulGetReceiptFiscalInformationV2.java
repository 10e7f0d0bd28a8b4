/*
 * Loads the fiscal information of one invoice from the fiscalization server and delivers it as a
 * cFiscalResponse. The flow is the same GET pattern: the constructor fixes the path and the
 * timeouts, beforeRun sets the token, and afterRun decodes the "data" object. Error results carry
 * either the caught exception or a localized message.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cFiscalResponse;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class cRestfulGetReceiptFiscalInformationV2 extends cRestfulBase {
    public String invoiceId;

    public cRestfulGetReceiptFiscalInformationV2(String invoiceId) {
        super();

        this.mRequestKind=RequestKind.GET;
        this.invoiceId = invoiceId;

        this.mSERVER= cCloudServices.getCloudFiscalizationServer();
        // For invoice id "X9" the service path is "/signedXml/invoice/X9". The id is not encoded,
        // so characters such as "/" would change the path.
        this.mSERVICE="/signedXml/invoice/"+this.invoiceId;

        // Passes false where the receipt-by-number request passes true to the same setter.
        this.setReturnInMainThread(false);

        CONNECT_TIMEOUT=30000;
        READ_TIMEOUT=30000;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {
        // The token is taken at run time, so a session token refreshed after construction is still
        // used.
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }
                // The "data" object is turned back into a string so that Gson can map its fields
                // onto cFiscalResponse.
                JSONObject data = new JSONObject(response.getResponse()).getJSONObject("data");
                Gson gson = new GsonBuilder().create();
                cFiscalResponse item=gson.fromJson(data.toString(),cFiscalResponse.class);
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,item);
                return;
            } catch (Exception ex) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, ex.toString());
                }
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,ex);
            }
        } else {
            // A null response reports an Error whose payload is the text looked up under
            // CLOUD_REQUEST_NULL_RESPONSE.
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        }
    }
}
