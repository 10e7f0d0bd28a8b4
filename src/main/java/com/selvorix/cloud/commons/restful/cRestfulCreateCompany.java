/*
 * Posts a cCompanyCreate built by the caller to the enrollment server's /company service and turns
 * the reply into a cCompany for the request callback. The constructor stores the body and the
 * endpoint, beforeRun applies the current session token, setParams serializes the body, and
 * afterRun parses the answer. A missing response or a JSON parse failure both end as Error with a
 * null payload.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cCompanyCreate;
import com.selvorix.cloud.commons.structs.cCompany;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Creates a company on the enrollment server from a cCompanyCreate; success delivers the created cCompany.
 */
public class cRestfulCreateCompany extends cRestfulBase {

    /**
     * The field holds the caller's object by reference, so edits the caller makes before setParams
     * runs end up in the request.
     */
    public cCompanyCreate company;

    public cRestfulCreateCompany(cCompanyCreate company) {
        super();
        this.company = company;
        this.mRequestKind = RequestKind.POST;
        this.mSERVER = cCloudServices.getCloudEnrollmentServer();
        this.mSERVICE = "/company";
        this.mSUFFIX = "";
    }

    @Override
    public void beforeRun() {
        // The session token is fetched when this hook runs, so a login that happens between
        // construction and running is still picked up.
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response==null) {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            return;
        }
        try {
            if (!response.isValid()) {
                generateErrorPassThrough(response);
                return;
            }
            cCompany created = null;
            // Missing or non-object data does not fail the request: the callback gets Successful
            // with a null company.
            JSONObject data = new JSONObject(response.getResponse()).optJSONObject("data");
            if (data != null) created = new GsonBuilder().create().fromJson(data.toString(), cCompany.class);
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, created);
        } catch (JSONException e) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        try {
            // A null company serializes to the Gson text null, which is not a JSON object. The
            // parse then throws and this method returns null.
            return new JSONObject(new GsonBuilder().create().toJson(company, cCompanyCreate.class));
        } catch (JSONException e) {
            return null;
        }
    }
}
