/*
 * Resolves the store tied to an app license on the enrollment server and returns it as a cStore.
 * No session token is set in the constructor or in beforeRun. The request carries the login kind
 * "LIMAGES" and the agnostic re-authentication credentials instead. Two error-suppression flags
 * are also turned on. afterRun decodes the "data" object.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cStore;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetStoreForLicense extends cRestfulBase {
    protected String mLicense;

    public cRestfulGetStoreForLicense(String mLicense) {
        super();

        // The login kind here is "LIMAGES", where the region requests use "LPROPERTIES".
        this.mLOGIN_KIND="LIMAGES";

        this.mFULL_REAUTHENTICATE_USERNAME= cCloudCommon.getAgnosticUser();
        this.mFULL_REAUTHENTICATE_PASSWORD= cCloudCommon.getAgnosticPassword();

        this.mRequestKind=RequestKind.GET;
        this.mSERVER= cCloudServices.getCloudEnrollmentServer();
        this.mSERVICE="/store/appLicense";
        // License "L-1" gives "/store/appLicense" followed by "/L-1".
        this.mSUFFIX="/"+ mLicense;

        this.mLicense = mLicense;

        // Among the requests shown, only this one turns on these two suppression flags.
        this.mSUPPRESS_ERROR_100_113_ERROR_TO_GET=true;
        this.mSUPPRESS_ERROR_100_121_INFORMATION_DOES_NOT_EXISTS=true;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                };
                JSONObject data = new JSONObject(response.getResponse()).getJSONObject("data");
                Gson gson = new GsonBuilder().create();
                cStore item=gson.fromJson(data.toString(),cStore.class);
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,item);
                return;
            } catch (JSONException ex) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, ex.toString());
                }
                // JSON failures give an Error callback with a null payload. Gson errors are not
                // caught here.
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
