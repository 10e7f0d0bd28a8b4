/*
 * Asks the setup server to clear a company's data with an authenticated DELETE that has no body.
 * The target company is encoded only in the URL path. As with the maintenance requests, afterRun
 * passes invalid responses to generateErrorPassThrough and reports Successful or Error to the
 * callback with null data.
 */
package com.selvorix.cloud.commons.restful.setup;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;

import org.json.JSONObject;

public class cRestfulClearCompanyData extends cRestfulBase {

    public cRestfulClearCompanyData(String pCompanyID) {
        mRequestKind=RequestKind.DELETE;
        this.companyId=pCompanyID;

        mTOKEN=getSessionToken();

        mSERVER = cCloudServices.getCloudSetupServer();
        // The id is concatenated as given, so "C1" yields "/sync/setup/clear/C1". The path is
        // built once here, and changing companyId afterwards leaves mSERVICE unchanged.
        mSERVICE = "/sync/setup/clear/"+companyId;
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

        return null;
    }

    public String companyId;

}
