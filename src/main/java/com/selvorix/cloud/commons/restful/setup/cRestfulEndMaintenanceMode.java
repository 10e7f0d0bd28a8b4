/*
 * Tells the enrollment server to stop maintenance mode with an authenticated PUT. Along with the
 * company id, the body carries a status code and an error text. The constructor stores these three
 * values, and setParams copies them into a cSet for Gson serialization. afterRun reports
 * Successful or Error to the callback with no payload, and sends invalid responses to
 * generateErrorPassThrough.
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

public class cRestfulEndMaintenanceMode extends cRestfulBase {

    /**
     * Unlike the start request's body class, this one is non-static. Its defaults of 0 and null
     * are always overwritten in setParams. The JSON field is "error", not errorMessage.
     */
    public class cSet {
        public String id;
        public int statusCode=0;
        public String error=null;
        @SuppressWarnings("unused")
        private cSet() {
        }
    }

    /**
     * pStatusCode and pError are stored unchanged. The constructor does not check them.
     */
    public cRestfulEndMaintenanceMode(String pCompanyId, int pStatusCode, String pError) {
        mRequestKind=RequestKind.PUT;
        this.companyId=pCompanyId;
        this.statusCode=pStatusCode;
        this.errorMessage=pError;

        mTOKEN=getSessionToken();

        mSERVER = cCloudServices.getCloudEnrollmentServer();
        mSERVICE = "/company/flags/stopMaintenanceMode";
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
        out.error = this.errorMessage;
        out.statusCode = this.statusCode;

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
    public String errorMessage;
    public int statusCode;

}
