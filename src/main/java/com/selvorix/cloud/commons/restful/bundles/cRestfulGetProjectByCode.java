/*
 * Looks up one project by its code on the license server with a GET and reports it through the
 * request callback. The constructor puts the code into the path and sets the credentials, token
 * and server. setParams returns null, so no body is sent. afterRun reads the reply's "data" object
 * into a cProject on success, and a missing or null "data" gives a new empty cProject. A missing
 * reply or unreadable JSON gives Error with null, and an invalid reply is passed to
 * generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.bundles;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.bundles.cProject;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetProjectByCode extends cRestfulBase {
    public String code;
    public cRestfulGetProjectByCode(String code) {
        super();
        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        mRequestKind = RequestKind.GET;
        this.code = code;
        mTOKEN = getSessionToken();

        mSERVER = cCloudServices.getCloudLicenseServer();
        // For code "ABC" the path is "/project/code/ABC". The code is concatenated without
        // encoding, so spaces or "/" reach the path unchanged.
        mSERVICE = "/project/code/" + this.code;

        mReturnInMainThread = false;
    }
    @Override
    public void beforeRun() {}
    @Override
    public void afterRun(cHttpResponse pRequestResult) {
        try {
            if (pRequestResult!=null) {
                if (!pRequestResult.isValid()) {
                    generateErrorPassThrough(pRequestResult);
                    return;
                };
                JSONObject result = new JSONObject(pRequestResult.getResponse());
                // A missing or null "data" is still reported as Successful, with new cProject() as
                // the payload, so the caller gets an object rather than null.
                if (!result.isNull("data")) {
                    // getJSONObject throws JSONException when "data" is an array or a plain value,
                    // which sends control to the catch below.
                    JSONObject project = result.getJSONObject("data");
                    Gson gsonGS = new GsonBuilder().create();
                    cProject currentProject = gsonGS.fromJson(project.toString(),cProject.class);

                    if (this.mRequestCallback != null) {
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, currentProject);
                    }
                } else {
                    if (this.mRequestCallback != null) {
                        this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cProject());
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
        return null;
    }
}
