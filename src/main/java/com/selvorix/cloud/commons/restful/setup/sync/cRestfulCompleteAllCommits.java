/*
 * Sends a PUT to the setup server's "/commit/force" service for one company and store, and reports
 * only success or error to the registered callback. The constructor fixes the method, token,
 * server and path. setParams later builds the JSON body from the idCompany and idStore fields, so
 * it uses whatever values those public fields hold when it runs. afterRun turns the response into
 * a callback result that never carries data.
 */
package com.selvorix.cloud.commons.restful.setup.sync;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCompleteAllCommits extends cRestfulBase {

    /**
     * Request body
     */
    public static class cSet {
        public String idCompany;
        public String idStore;

        /**
         * The private constructor lets only the enclosing request class create a body, and that
         * class fills it in setParams.
         */
        private cSet() {}
    }

    public String idCompany;
    public String idStore;

    public cRestfulCompleteAllCommits(String idCompany, String idStore) {

        mRequestKind = RequestKind.PUT;

        this.idCompany = idCompany;
        this.idStore = idStore;

        // The session token is read once, when the object is built, not when the request is sent.
        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/commit/force";

        mReturnInMainThread = false;

    }

    @Override
    public void afterRun(cHttpResponse aResponse) {
        if (aResponse != null) {
            try {

                // Only valid responses reach the callback from here; invalid ones go to
                // generateErrorPassThrough instead.
                if (aResponse.isValid()) {

                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);


                } else {
                    // Error en la respuesta
                    generateErrorPassThrough(aResponse);
                }

            } catch (Exception e) {
                // Any exception thrown while handling a response ends here and is reported as
                // Error with no data.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            // A null response is reported the same way as a thrown exception: Error, with no data.
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {

        final Gson gson = GsonFactory.createGson();
        final cSet set = new cSet();
        set.idCompany = this.idCompany;
        set.idStore = this.idStore;
        // Serializing through cSet limits the body to exactly these two fields. The Gson string is
        // then parsed again into the JSONObject type that setParams must return.
        final String jsonData = gson.toJson(set, cSet.class);

        try {
            return new JSONObject(jsonData);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Reached only after a JSONException, whose stack trace is printed, so the caller gets
        // null instead of a body.
        return null;
    }

    @Override
    public void beforeRun() {

    }

}
