/*
 * Fetches the pending commits of one store in a company with a GET and delivers them to the
 * callback as a cCommit array. Parsing and callback results match the company-level query: a
 * "data" array becomes cCommit objects, a missing or null "data" gives an empty array, and JSON
 * errors or a null response give Error. This class differs from that one in two ways: the path has
 * both ids, and it sets mReturnInMainThread to true where the company-level query sets it to
 * false.
 */
package com.selvorix.cloud.commons.restful.setup.sync;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.sync.cCommit;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetStorePendingCommits extends cRestfulBase {

    public String idCompany;
    public String idStore;

    public cRestfulGetStorePendingCommits(String idCompany,String idStore) {

        mRequestKind = RequestKind.GET;

        this.idCompany = idCompany;
        this.idStore = idStore;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // The path is built once. For example, idCompany "C1" and idStore "S2" give
        // "/commit/store/status/C1/S2/PND". Later changes to either field are not seen.
        mSERVICE = "/commit/store/status/" + this.idCompany + "/" + this.idStore + "/PND";

        // This is the only request here that sets this flag to true; all the others leave it
        // false.
        mReturnInMainThread = true;

    }

    @Override
    public void afterRun(cHttpResponse aResponse) {
        if (aResponse != null) {
            try {


                if (aResponse.isValid()) {

                    // The response body is expected to be a JSON object wrapping the list under
                    // "data".
                    final JSONObject json = new JSONObject(aResponse.getResponse());

                    // A missing or null "data" is treated as no pending commits, not as an error.
                    if (!json.isNull("data")) {

                        final JSONArray data = json.getJSONArray("data");
                        // Default Gson settings are used here, the same as in the company-level
                        // query.
                        final cCommit[] commits = new GsonBuilder().create().fromJson(data.toString(), cCommit[].class);

                        if (mRequestCallback!=null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,commits);

                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cCommit[0]);
                    }

                } else {
                    // Error en la respuesta
                    generateErrorPassThrough(aResponse);

                }

            } catch (JSONException _ex) {

                // Logged only when extended logging is on; the callback still receives Error.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG,_ex.toString());

                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            // With no response at all, the callback gets Error and null.
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }

    @Override
    public JSONObject setParams() {
        // No request body; the ids travel in the path.
        return null;
    }

    @Override
    public void beforeRun() {

    }

}
