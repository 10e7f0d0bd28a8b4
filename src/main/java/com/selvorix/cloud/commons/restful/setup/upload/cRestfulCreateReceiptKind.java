/*
 * Sends a cReceiptKind to "/ticketKind" on the cloud setup server as a POST and tells the request
 * callback whether it worked. The constructor fills the inherited request fields. setParams
 * serializes the stored object into a JSONObject through the shared Gson factory. afterRun checks
 * the reply and reports a status without reading its body.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cReceiptKind;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateReceiptKind extends cRestfulBase {
    /**
     * Kept public so callers can replace the object before the request runs; setParams reads it
     * when it is called.
     */
    public cReceiptKind receiptKind;

    public cRestfulCreateReceiptKind(cReceiptKind receiptKind) {

        this.receiptKind = receiptKind;
        // Token read once here; a later session change does not update this instance.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudSetupServer();
        // The route is "/ticketKind" even though the payload type is cReceiptKind.
        mSERVICE="/ticketKind";
        mReturnInMainThread=false;
        mAdditionalHeaderParams = new HashMap<String, String>();
        mAdditionalHeaderParams.put("Mode","Maintenance");
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(final cHttpResponse response) {
        if (response!=null) {
            try {
                // An invalid response is delegated to generateErrorPassThrough, and the early
                // return prevents a second, successful report.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                // Success passes null as data, since nothing is taken from the response.
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                // Exceptions are logged only under extended logging, but they always lead to an
                // Error callback when one is set.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } else {
            // A null response becomes an Error status.
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }


    @Override
    public JSONObject setParams() {
        Gson base = GsonFactory.createGson();
        // The object is turned into a Gson string and then parsed back as an org.json JSONObject.
        String returnValue = base.toJson(receiptKind, cReceiptKind.class);
        try {
            return new JSONObject(returnValue);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Returned only after a JSONException, whose stack trace has already been printed.
        return null;
    }
}
