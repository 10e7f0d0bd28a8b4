/*
 * Sends a scoreboard, given as a JSON string, to the reporting server's "/report/scoreboard"
 * service through the cRestfulBase request cycle. beforeRun attaches the current session token,
 * setParams builds the request body, and afterRun turns the response into a callback status. The
 * constructor's JSON string is used twice: it is parsed into cScoreboardInformation to pull out
 * the date fields, and it is copied whole under "data".
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cScoreboardInformation;
import com.selvorix.cloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulSendScoreboard extends cRestfulBase {

    public cRestfulSendScoreboard(String companyStoreId, String propData) {
        super();
        this.companyStoreId = companyStoreId;
        this.jsonData = propData;
        this.mSERVER=cCloudServices.getCloudReportingServer();
        this.mSERVICE="/report/scoreboard";
        this.setReturnInMainThread(false);
        // Both timeouts are set to 3*10000 = 30000, the same values used by the X and Z report
        // requests.
        this.CONNECT_TIMEOUT = 3*10000;
        this.READ_TIMEOUT = 3*10000;
    }

    public String companyStoreId="";
    public String jsonData="";

    @Override
    public void beforeRun() {
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse mRetValue) {
        // A null response gives Error with a localized message as payload. An invalid response
        // goes to generateErrorPassThrough, and no callback is sent from this method. Only a valid
        // response gives Successful with a null payload.
        if (mRetValue==null) {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error,psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        } else {
            try {
                if (!mRetValue.isValid()) {
                    generateErrorPassThrough(mRetValue);
                } else {
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                }
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error,e);
            }
        }

    }

    @Override
    public JSONObject setParams() {
        // Only JSONException is caught below, so an exception thrown by this Gson parse leaves
        // setParams.
        cScoreboardInformation data = com.selvorix.cloud.commons.generators.setup.download.GsonFactory.createGson().fromJson(jsonData,cScoreboardInformation.class);
        JSONObject ret = new JSONObject();
        try {
            ret.put("companyStoreId", this.companyStoreId);
            ret.put("fromdate", data.scoreboardfromdate);
            ret.put("todate", data.scoreboardtodate);
            ret.put("realdate", data.scoreboarddate);
            // "data" is a second, independent parse of the same string; if it throws
            // JSONException, the partly filled object is returned without "data".
            ret.put("data", new JSONObject(jsonData));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
