/*
 * Fetches the company's pending commits with a GET and hands them to the callback as a cCommit
 * array. The company id is fixed into the path at construction, and no body is sent because
 * setParams returns null. afterRun reads the reply's "data" array and turns it into cCommit
 * objects with a default Gson instance. It reports Successful with an array, possibly empty, or
 * Error with null.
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

public class cRestfulGetCompanyPendingCommits extends cRestfulBase {

    public String idCompany;

    public cRestfulGetCompanyPendingCommits(String idCompany) {

        mRequestKind = RequestKind.GET;

        this.idCompany = idCompany;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // The path is built once here. For example, idCompany "C1" gives "/commit/status/C1/PND",
        // and a null id becomes the text "null". Changing idCompany later does not change the
        // path.
        mSERVICE = "/commit/status/" + this.idCompany + "/PND";

        mReturnInMainThread = false;

    }

    @Override
    public void afterRun(cHttpResponse aResponse) {
        if (aResponse != null) {
            try {


                if (aResponse.isValid()) {

                    // The raw response text must be a JSON object; a text that is not one throws a
                    // JSONException, which is handled below.
                    final JSONObject json = new JSONObject(aResponse.getResponse());

                    // isNull is true both for a missing "data" key and for a JSON null. Both cases
                    // still count as success and give an empty array, never null.
                    if (!json.isNull("data")) {

                        final JSONArray data = json.getJSONArray("data");
                        // A plain GsonBuilder is used here, not GsonFactory, so default Gson
                        // settings map the array elements onto cCommit.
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

                // Only JSONException is handled in this catch, unlike the upload requests, which
                // catch Exception.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG,_ex.toString());

                if (mRequestCallback!=null)
                    mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            // A null response gives Error with a null payload.
            if (mRequestCallback!=null)
                mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }

    @Override
    public JSONObject setParams() {
        // Null, because a GET carries no body; the path alone identifies the query.
        return null;
    }

    @Override
    public void beforeRun() {

    }

}
