/*
 * Sends a PUT to "/commit/confirm" that reports how one commit ended, with its status and error
 * text for a given company and store. The callback hears only Successful or Error. setParams
 * copies the five public fields into a cSet and serializes it at the time it is called. Response
 * handling is the same as in the force-commit request: a valid reply means Successful, a null
 * reply or an exception means Error, and any other reply goes to generateErrorPassThrough.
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

public class cRestfulCompleteCommit extends cRestfulBase {


    /**
     * Request body
     */
    public static class cSet {
        public String error;
        public String idCommit;
        public String idCompany;
        public String idStore;
        public String status;

        /**
         * Private, so bodies are built only inside this request class.
         */
        private cSet() {}
    }

    public String idCompany;
    public String idCommit;
    public String status;
    public String error;
    public String idStore;

    /**
     * The argument order differs from the field order: idStore comes second, before idCommit, so
     * callers must pass the store id in that position.
     */
    public cRestfulCompleteCommit(String idCompany, String idStore, String idCommit, String status,String error) {

        mRequestKind = RequestKind.PUT;

        this.idCompany = idCompany;
        this.idCommit = idCommit;
        this.status = status;
        this.error = error;
        this.idStore = idStore;

        // The token is taken at construction, so a request built before the session changes keeps
        // the old token.
        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        mSERVICE = "/commit/confirm";

        mReturnInMainThread = false;

    }

    @Override
    public void afterRun(cHttpResponse aResponse) {
        if (aResponse != null) {
            try {

                // Success carries no payload; the callback's third argument is null in every
                // branch.
                if (aResponse.isValid()) {

                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);


                } else {
                    // Error en la respuesta
                    generateErrorPassThrough(aResponse);
                }

            } catch (Exception e) {
                // Logging depends on the extended-log setting, but the Error callback below runs
                // either way.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());

                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            // A null response is turned into Error, so the callback still gets an answer.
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
        set.idCommit = this.idCommit;
        set.status = this.status;
        set.error = this.error;
        // The values are copied from the fields at the moment setParams runs, so changes made to
        // the fields after construction still reach the body.
        final String jsonData = gson.toJson(set, cSet.class);

        try {
            return new JSONObject(jsonData);
        }catch (JSONException e) {
            e.printStackTrace();
        }

        // Returned only when parsing the Gson output as a JSONObject throws.
        return null;
    }

    @Override
    public void beforeRun() {

    }

}
