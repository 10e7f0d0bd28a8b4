/*
 * Sends an order as a JSON POST to "/kitchenOrder" on the cloud setup server and reports the
 * result to the request callback. The constructor sets the token, request kind, server, path and a
 * "Mode: Maintenance" header. setParams serializes the order as the body, and afterRun maps the
 * reply to Successful or Error, or passes an invalid one to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.setup.upload;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cOrder;
import com.selvorix.cloud.commons.sync.cHttpResponse;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateOrder extends cRestfulBase {
    public cOrder order;

    public cRestfulCreateOrder(cOrder order) {
        this.order = order;
        mTOKEN = getSessionToken();

        this.mRequestKind = RequestKind.POST;

        mSERVER = cCloudServices.getCloudSetupServer();
        // The path is "/kitchenOrder", not "/order".
        mSERVICE = "/kitchenOrder";

        mReturnInMainThread = false;

        mAdditionalHeaderParams = new HashMap<String, String>();
        mAdditionalHeaderParams.put("Mode", "Maintenance");
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response != null) {
            try {
                // For an invalid reply, reporting is left to generateErrorPassThrough and this
                // method returns at once.
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
            } catch (Exception e) {
                // An exception from isValid() or from the callback ends here and is reported as
                // Error.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        // Gson text is re-read as a JSONObject. On a parse failure the body returned is null.
        String jsoTable = GsonFactory.createGson().toJson(order, cOrder.class);

        JSONObject jso = null;
        try {
            jso = new JSONObject(jsoTable);
        } catch(JSONException e) {
            e.printStackTrace();
        }
        return jso;
    }
}
