/*
 * Sends a kitchen-print request as a POST to the /receipts/kitchenprint path under cCommon.URL,
 * with cCommon.apiKey added as an extra header. The constructor fills in the inherited request
 * settings. setParams turns the held KitchenPrint into the JSON body, and afterRun turns the reply
 * into a SimpleResult that goes to mRequestCallback with a Successful or Error status. Running the
 * request is left to the inherited RestfulServerRetryOnFailure machinery.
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
import com.selvorix.pos.commons.syncro.structs.receipts.KitchenPrint;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerReceiptKitchenPrint extends RestfulServerRetryOnFailure {

    /**
     * Read when setParams builds the body rather than copied at construction, so any change made
     * to it before the body is built is sent.
     */
    public KitchenPrint kitchenPrint;

    public RestfulServerReceiptKitchenPrint(KitchenPrint kitchenPrint) {
        super();

        mRequestKind = cRestfulBase.RequestKind.POST;

        this.kitchenPrint = kitchenPrint;

        this.mTOKEN = null;

        // cCommon.URL and cCommon.apiKey are captured as they are at construction, so a later
        // change to either does not reach an object already built.
        this.mSERVER = "http://" + cCommon.URL;
        this.mSERVICE = "/receipts/kitchenprint";

        this.mENCAPSULATE_DATA = false;

        this.mReturnInMainThread = true;
        this.mAdditionalHeaderParams = new HashMap<>();
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public void afterRun(cHttpResponse responseText) {
        if (responseText!=null){
            try {
                // An invalid response goes to generateErrorPassThrough, and this method returns
                // without calling mRequestCallback itself.
                if (!responseText.isValid()) {
                    generateErrorPassThrough(responseText);
                    return;
                }
                // Parsing into a JSONObject first makes a body that is not a JSON object, such as
                // an array or plain text, throw and end in the Error branch.
                JSONObject json = new JSONObject(responseText.getResponse());
                // A default Gson reads the reply, not the GsonFactory instance that wrote the
                // request body.
                Gson gson = new GsonBuilder().create();
                SimpleResult res = gson.fromJson(json.toString(), SimpleResult.class);
                if (mRequestCallback != null) mRequestCallback.onFinished(this,cRestfulBase.RequestResultStatus.Successful, res);
            } catch (Exception e) {
                // Any failure, including malformed JSON, is logged only when extended logging is
                // on, and is reported as Error with a null result.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this,cRestfulBase.RequestResultStatus.Error, null);
            }
        } else {
            // A null response also yields Error with no result. With no callback set, every
            // outcome goes unreported.
            if (mRequestCallback != null) mRequestCallback.onFinished(this,cRestfulBase.RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        // The factory's Gson serializes kitchenPrint, and the text is reparsed into a JSONObject.
        // If that reparse throws, the stack trace is printed and null is returned instead of a
        // body.
        Gson gsonObject = GsonFactory.createGson();
        String stringObject = gsonObject.toJson(kitchenPrint, KitchenPrint.class);
        try {
            return new JSONObject(stringObject);
        } catch (JSONException err) {
            err.printStackTrace();
            return null;
        }
    }
}
