/*
 * Fetches a single classification by id from the cloud setup server and passes it to the callback
 * as a cClassification. The constructor sets up a GET whose path places the id under the group
 * resource, setParams adds nothing, and afterRun maps the reply's data object onto the struct with
 * a default Gson. An absent or null data field still counts as Successful and delivers an empty
 * cClassification. A null response or unparsable JSON is reported as Error with null.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cClassification;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetClassification extends cRestfulBase {
    public String classificationId;

    public cRestfulGetClassification(String classificationId) {
        this.mRequestKind = RequestKind.GET;

        this.classificationId = classificationId;

        this.mTOKEN = getSessionToken();

        this.mSERVER = cCloudServices.getCloudSetupServer();

        // The path uses the group resource: id 7 gives /group/7, and a null id gives /group/null.
        this.mSERVICE = "/group/" + this.classificationId;

        this.mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response != null) {
            try {
                if (!response.isValid()) {
                    // For an invalid response afterRun returns here and the callback is not called
                    // directly; generateErrorPassThrough takes over.
                    generateErrorPassThrough(response);
                    return;
                }

                JSONObject jmain = new JSONObject(response.getResponse());

                if (!jmain.isNull("data")) {
                    JSONObject jitem = jmain.getJSONObject("data");

                    String auxItem = jitem.toString();
                    GsonBuilder builder;

                    builder = new GsonBuilder();
                    Gson gson = builder.create();
                    cClassification res = gson.fromJson(auxItem, cClassification.class);

                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, res);
                } else {
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cClassification());
                }

            } catch (JSONException jsEx) {
                // The exception text is logged only when extended logging is on; the callback
                // still gets Error either way.
                if (psCommon.INSTANCE.isExtendedLog())
                    android.util.Log.e(TAG,jsEx.toString());

                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        // Returns null; the request needs no JSON parameters because the id is in the path.
        return null;
    }
}
