/*
 * Sends a cSubscription to the license server as a POST body and hands the subscription in the
 * reply to the request callback. The constructor sets the credentials, login kind, session token,
 * server and path. setParams turns the held subscription into the JSON body. afterRun parses the
 * reply's "data" object back into a cSubscription. On success the callback gets either the parsed
 * subscription or a new empty one. A missing reply or unreadable JSON gives Error with a null
 * payload, and an invalid reply is passed to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.bundles;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.bundles.cSubscription;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateSubscription extends cRestfulBase {
    /**
     * Holds the reference passed to the constructor; setParams serializes whatever this field
     * holds at the moment it is called.
     */
    public cSubscription subscription;
    public cRestfulCreateSubscription(cSubscription subscription) {
        super();

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        this.subscription = subscription;

        mRequestKind = RequestKind.POST;
        // The session token is fetched once, when the object is built, and stored in mTOKEN.
        mTOKEN = getSessionToken();

        mSERVER = cCloudServices.getCloudLicenseServer();

        mSERVICE = "/subscription";

        // Set to true here and in the delete request, while the GET requests in this package set
        // it to false.
        mReturnInMainThread = true;

    }
    @Override
    public void beforeRun() {}
    @Override
    public void afterRun(cHttpResponse pRequestResult) {
        try {
            if (pRequestResult!=null) {
                // An invalid reply goes to generateErrorPassThrough, and the early return keeps
                // this method from also calling the callback for that case.
                if (!pRequestResult.isValid()) {
                    generateErrorPassThrough(pRequestResult);
                    return;
                };
                JSONObject result = new JSONObject(pRequestResult.getResponse());
                // isNull is true both when "data" is absent and when it is JSON null, so
                // {"data":null} gives Successful with a new empty cSubscription rather than null.
                if (!result.isNull("data")) {
                    JSONObject subscription = result.getJSONObject("data");
                    // A default GsonBuilder instance decodes the reply, while setParams encodes
                    // with the instance from GsonFactory.createGson().
                    Gson gsonGS = new GsonBuilder().create();
                    cSubscription currentSubscription = gsonGS.fromJson(subscription.toString(),cSubscription.class);

                    if (this.mRequestCallback != null) {
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, currentSubscription);
                    }
                } else {
                    if (this.mRequestCallback != null) {
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cSubscription());
                    }
                }
            } else {
                if (this.mRequestCallback != null) {
                    this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG,e.toString());
            if (this.mRequestCallback!=null) {
                this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
    }
    @Override
    public JSONObject setParams() {
        // The subscription is written to a JSON string and read back into a JSONObject, because
        // the method must return an org.json object. A null subscription serializes to "null",
        // which JSONObject rejects, so the method then returns null.
        Gson mGson = GsonFactory.createGson();
        String subscriptionJson = mGson.toJson(this.subscription, cSubscription.class);

        try {
            JSONObject jSetup = new JSONObject(subscriptionJson);
            return jSetup;
        } catch (JSONException e) {
            JSONObject mobject = null;
            e.printStackTrace();
            return mobject;
        }
    }
}
