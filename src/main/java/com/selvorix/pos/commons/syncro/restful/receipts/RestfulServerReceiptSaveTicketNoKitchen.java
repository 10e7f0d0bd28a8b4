/*
 * Builds a POST request that sends one SaveTicket as a JSON body to the receipts service and
 * reports the reply as a SimpleResult. The constructor fixes the method, endpoint and apiKey
 * header. setParams supplies the body, and afterRun turns the response into a single callback with
 * status Successful or Error.
 */
package com.selvorix.pos.commons.syncro.restful.receipts;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.restful.RestfulServerRetryOnFailure;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.selvorix.pos.commons.syncro.structs.receipts.SaveTicket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerReceiptSaveTicketNoKitchen extends RestfulServerRetryOnFailure {

    /**
     * Read by setParams, not by the constructor, so the body shows the ticket as it is when
     * setParams is called.
     */
    public SaveTicket ticket;

    public RestfulServerReceiptSaveTicketNoKitchen(SaveTicket ticket) {
        mRequestKind = cRestfulBase.RequestKind.POST;
        this.ticket = ticket;
        mTOKEN = null;
        // cCommon.URL and cCommon.apiKey are copied when the object is built, so a later change to
        // either does not reach this instance.
        mSERVER = "http://" + cCommon.URL;
        mSERVICE = "/receipts/saveticketnokitchen";
        mENCAPSULATE_DATA = false;
        mReturnInMainThread = true;
        this.mAdditionalHeaderParams = new HashMap<>();
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response != null) {
            try {
                // Invalid responses go to generateErrorPassThrough, and this method makes no
                // callback for them.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                } else {
                    // The body is parsed into a JSONObject before Gson reads it, so a body that is
                    // not a JSON object throws here.
                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    final Gson gson = new GsonBuilder().create();
                    SimpleResult list = gson.fromJson(jsonObject.toString(), SimpleResult.class);

                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, list);
                    }
                }
            } catch (Exception e) {
                // Every exception, including a Gson mapping error, ends here and is reported as
                // Error with a null result.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }

            }
        } else {
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }

    @Override
    public JSONObject setParams() {
        // A null ticket makes Gson write "null", which JSONObject rejects, so this method then
        // returns null.
        String jsonString = GsonFactory.createGson().toJson(this.ticket, SaveTicket.class);
        JSONObject jsonBody = null;
        try {
            jsonBody = new JSONObject(jsonString);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonBody;
    }

}
