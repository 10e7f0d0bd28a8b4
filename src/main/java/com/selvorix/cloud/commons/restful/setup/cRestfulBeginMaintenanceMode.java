/*
 * Tells the enrollment server to start maintenance mode for one company with an authenticated PUT,
 * then reports the outcome to the request callback with no payload. The constructor fixes the
 * request kind, server, service path and session token. setParams builds the JSON body, which
 * holds only the company id. afterRun maps the response to Successful or Error, and sends an
 * invalid response to generateErrorPassThrough.
 */
package com.selvorix.cloud.commons.restful.setup;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulBeginMaintenanceMode extends cRestfulBase {

    /**
     * Request body shape. Gson serializes its single field, so the body carries the company id
     * under "id". The private constructor limits creation to this enclosing class.
     */
    public static class cSet {
        public String id;
        @SuppressWarnings("unused")
        private cSet() {
        }
    }

    public cRestfulBeginMaintenanceMode(String pCompanyId) {
        mRequestKind=RequestKind.PUT;
        this.companyId=pCompanyId;

        // The token is captured into mTOKEN once, when the object is constructed, not each time
        // the request runs.
        mTOKEN=getSessionToken();

        mSERVER = cCloudServices.getCloudEnrollmentServer();
        mSERVICE = "/company/flags/startMaintenanceMode";
        mReturnInMainThread=false;
    }

    @Override
    public void beforeRun() {
    }

    @Override
    public void afterRun(cHttpResponse pResponse) {
        if (pResponse!=null) {
            try {
                if (!pResponse.isValid()) {
                    generateErrorPassThrough(pResponse);
                    return;
                } else {
                    if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog())  Log.e(TAG, e.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        Gson gson = GsonFactory.createGson();
        cSet out = new cSet();
        out.id = this.companyId;

        String sparamsUnits = gson.toJson(out, cSet.class);
        JSONObject jParams = null;
        try {
            jParams = new JSONObject(sparamsUnits);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jParams;
    }


    public String companyId;

}
