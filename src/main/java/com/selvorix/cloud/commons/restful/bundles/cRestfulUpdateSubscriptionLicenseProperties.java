/*
 * Sends a PUT to the license server's subscription properties service with a company id, a store
 * id and a license string. It reports only success or failure through the callback. The
 * constructor fixes the endpoint and reads the token, setParams wraps the three strings in a
 * cUpdateLicenseProperties, and afterRun never reads the reply body.
 */
package com.selvorix.cloud.commons.restful.bundles;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.bundles.cUpdateLicenseProperties;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulUpdateSubscriptionLicenseProperties extends cRestfulBase {

    public String companyId;
    public String storeId;
    public String license;

    /**
     * Arguments map by position: cid goes to companyId, sid to storeId, loc to license.
     */
    public cRestfulUpdateSubscriptionLicenseProperties(String cid, String sid, String loc) {
        super();
        this.mFULL_REAUTHENTICATE_USERNAME = com.selvorix.cloud.commons.cCloudCommon.getAgnosticUser();
        this.mFULL_REAUTHENTICATE_PASSWORD = com.selvorix.cloud.commons.cCloudCommon.getAgnosticPassword();
        this.mLOGIN_KIND = "LPROPERTIES";
        companyId = cid;
        storeId = sid;
        license = loc;

        mRequestKind = RequestKind.PUT;
        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudLicenseServer();
        mSERVICE = "/subscription/properties";
        this.mReturnInMainThread = true;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response == null) {
            // A null response reports Error with a null payload.
            if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            return;

        }

        try {
            // An invalid response goes to generateErrorPassThrough, and this class sends nothing
            // further to the callback.
            if (!response.isValid()) {
                this.generateErrorPassThrough(response);
                return;
            }

            // A valid response is reported as Successful with a null payload, whatever its body
            // holds.
            if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
        } catch (Exception e) {
            if ((com.selvorix.base.common.psCommon.INSTANCE.isExtendedLog()))Log.e(TAG,e.toString());
            if (this.mRequestCallback != null) this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }


    }

    @Override
    public JSONObject setParams() {
        cUpdateLicenseProperties obj = new cUpdateLicenseProperties();
        obj.idCompany = companyId;
        obj.idStore = storeId;
        obj.license = license;

        // A default Gson leaves out null fields, so with license null the body holds only
        // idCompany and idStore.
        Gson gson = new GsonBuilder().create();
        String json = gson.toJson(obj, cUpdateLicenseProperties.class);
        try {
            JSONObject object = new JSONObject(json);
            return object;

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
