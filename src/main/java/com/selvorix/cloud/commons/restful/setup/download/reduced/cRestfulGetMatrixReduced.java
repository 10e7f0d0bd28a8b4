/*
 * Downloads one company's reduced matrix records from the cloud setup server with a GET and
 * reports them to mRequestCallback as cMatrixReduced items. Everything the request needs is set in
 * the constructor, and the token is read once there. afterRun turns the reply into a result. A
 * valid reply always ends in Successful with an array, and a null reply or a JSON error ends in
 * Error with null. A reply that fails isValid is passed to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.setup.download.reduced;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.reduced.cMatrixReduced;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetMatrixReduced extends cRestfulBase {

    public String company;

    public cRestfulGetMatrixReduced(String company) {
        this.mRequestKind = RequestKind.GET;
        this.company = company;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();
        // The company value goes into the path as it is, e.g. "7" gives "/matrix/company/7".
        this.mSERVICE = "/matrix/company/" + this.company;
        this.mReturnInMainThread = false;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {

        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    JSONObject object = new JSONObject(httpResponse.getResponse());
                    // A body of {"data":[{},{}]} yields a two-element array, whereas {"data":null}
                    // or {} yields an empty one.
                    if (!object.isNull("data")) {
                        final JSONArray data = object.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        cMatrixReduced[] details = gson.fromJson(data.toString(), cMatrixReduced[].class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, details);
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cMatrixReduced[0]);
                    }
                } else {
                    // Error reporting for a reply that fails isValid is left to the base class
                    // helper.
                    generateErrorPassThrough(httpResponse);
                }
            } catch (JSONException e) {
                // Logging depends on the extended-log setting; the callback is told of the error
                // either way.
                if (psCommon.INSTANCE.isExtendedLog()&&psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
