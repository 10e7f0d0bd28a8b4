/*
 * Builds a GET for one delivery note by id, sets the session token in beforeRun, and reports the
 * parsed note through the request callback. The id is fixed into the service path by the
 * constructor. Three outcomes reach the callback: a missing response (Error with a message), an
 * invalid one (passed to generateErrorPassThrough), and a valid body whose data object, when
 * present, is mapped to a DeliveryNote with Gson.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.pos.commons.persistence.deliveryNote.DeliveryNote;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

/**
 * Fetches one delivery note by its cloud id from the receipts server; success delivers the DeliveryNote, or null when
 * the answer has no data.
 */
public class cRestfulGetDeliveryNote extends cRestfulBase {
    public String deliveryNoteId;

    public cRestfulGetDeliveryNote(String deliveryNoteId) {
        super();

        this.mRequestKind=RequestKind.GET;
        this.deliveryNoteId = deliveryNoteId;

        this.mSERVER= cCloudServices.getCloudReceiptServer();
        // For id "abc" the path is "/deliveryNote/abc"; it is computed once, so a later change to
        // deliveryNoteId has no effect on it.
        this.mSERVICE="/deliveryNote/"+this.deliveryNoteId;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {
        // The token is taken when beforeRun is called, not at construction.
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
                // A body without a data object, or with data that is not an object, leaves item
                // null but still reports Successful.
                JSONObject data = new JSONObject(response.getResponse()).optJSONObject("data");
                DeliveryNote item = null;
                if (data != null) {
                    Gson gson = new GsonBuilder().create();
                    item = gson.fromJson(data.toString(), DeliveryNote.class);
                }
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,item);
            } catch (Exception ex) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, ex.toString());
                }
                // Exceptions from JSON or Gson parsing come here; the callback gets Error with the
                // exception object.
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,ex);
            }
        } else {
            // No response gives Error with the localized text for a null response, not an
            // exception.
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        }
    }
}
