/*
 * Reads one company by id from the enrollment server's /company service and delivers it as a
 * cCompany. It differs from the company create request in two ways: it turns
 * mASK_FOR_TOKEN_RENOVATION off, and it insists on a data object in the answer. The token is
 * applied in beforeRun from cCloudCommon, and failures reach the callback as Error with a null
 * payload.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cCompany;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches one company by id with the current session token; the answer arrives as a cCompany.
 */
public class cRestfulGetCompanyInfo extends cRestfulBase {
    /**
     * A copy of the id. The request path already carries it through mSUFFIX.
     */
    protected String mCompanyId;

    public cRestfulGetCompanyInfo(String mCompanyId) {
        super();

        this.mRequestKind=RequestKind.GET;
        // This flag is set to false for this request only; none of the other requests here touch
        // it.
        this.mASK_FOR_TOKEN_RENOVATION=false;
        this.mSERVER= cCloudServices.getCloudEnrollmentServer();
        this.mSERVICE="/company";
        // The parameter shares its name with the field, so this.mCompanyId is needed below to
        // reach the field. An id of 12 gives the suffix /12.
        this.mSUFFIX="/"+ mCompanyId;

        this.mCompanyId = mCompanyId;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {
        // The session token is read when the hook runs, so the current login is used.
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }
                // getJSONObject throws when data is missing, so an empty answer takes the Error
                // path and never delivers a null company as Successful.
                JSONObject data = new JSONObject(response.getResponse()).getJSONObject("data");
                Gson gson = new GsonBuilder().create();
                cCompany item=gson.fromJson(data.toString(),cCompany.class);
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,item);
            } catch (JSONException ex) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, ex.toString());
                }
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
