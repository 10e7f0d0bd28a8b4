/*
 * Sends a PUT with one subscription to the license server's subscription service and passes the
 * server's echo to the request callback. The constructor fixes the endpoint and the
 * re-authentication values and reads the token. setParams builds the body from the subscription
 * after overwriting its id with the separate id argument. afterRun turns the reply into a
 * cSubscription, an empty cSubscription, or an Error status.
 */
package com.selvorix.cloud.commons.restful.bundles;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.bundles.cSubscription;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulUpdateSubscription extends cRestfulBase {

    /**
     * The caller keeps this object, and setParams writes subscriptionId into its id field, so
     * building the body changes the caller's instance.
     */
    public cSubscription subscription;
    public String subscriptionId;

    public cRestfulUpdateSubscription(String sid, cSubscription oSubscription) {
        super();
        this.mFULL_REAUTHENTICATE_USERNAME = com.selvorix.cloud.commons.cCloudCommon.getAgnosticUser();
        this.mFULL_REAUTHENTICATE_PASSWORD = com.selvorix.cloud.commons.cCloudCommon.getAgnosticPassword();
        this.mLOGIN_KIND = "LPROPERTIES";
        subscription = oSubscription;
        subscriptionId = sid;

        mRequestKind = RequestKind.PUT;
        // The session token is read once, here, when the request object is built, not when it
        // runs.
        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudLicenseServer();
        mSERVICE = "/subscription";
        this.mReturnInMainThread = true;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        // With no response the callback gets Error and a null payload. When no callback is
        // registered, every outcome below is dropped without notice.
        if (response == null) {
            if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            return;

        }

        try {
            if (!response.isValid()) {
                this.generateErrorPassThrough(response);
                return;
            }

            JSONObject jsonResponse= null;
            jsonResponse = new JSONObject(response.getResponse());
            // isNull is true both for a missing "data" key and for an explicit JSON null. Either
            // case reports Successful with a new empty cSubscription rather than null.
            if (!(jsonResponse.isNull("data"))) {
                JSONObject ojData = jsonResponse.getJSONObject("data");

                // The reply is read with a default Gson, while setParams writes with GsonFactory's
                // configuration.
                Gson gson=new GsonBuilder().create();
                cSubscription obj = gson.fromJson(ojData.toString(),cSubscription.class);

                if (this.mRequestCallback != null)
                    this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, obj);
                return;

            } else {
                if (this.mRequestCallback != null)
                    this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cSubscription());
                return;
            }
        } catch (JSONException e) {
            if ((com.selvorix.base.common.psCommon.INSTANCE.isExtendedLog()))Log.e(TAG,e.toString());
            if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }



    }

    @Override
    public JSONObject setParams() {
        // A null subscription skips the id copy. Gson then writes "null", which JSONObject
        // rejects, so the method returns null.
        if (subscription!=null) {
            subscription.id = subscriptionId;
        }
        Gson gson = GsonFactory.createGson();
        String json = gson.toJson(subscription, cSubscription.class);
        try {
            JSONObject object = new JSONObject(json);
            return object;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
