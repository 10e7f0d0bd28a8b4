/*
 * Sends an X report to the reporting server's "/report/x" service, using the same token and
 * response handling as the other report requests. setParams parses the constructor's JSON string
 * into ZData. FROMDATE and TODATE are converted through pBasics into RFC 3339 strings, REFDATE is
 * copied as stored, and the device's time zone displacement and id are added. The original JSON
 * goes whole under "data".
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.structs.ZData;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulSendXReport extends cRestfulBase {

    public cRestfulSendXReport(String companyStoreId, String propData) {
        super();
        this.companyStoreId = companyStoreId;
        this.jsonData = propData;
        this.mSERVER=cCloudServices.getCloudReportingServer();
        this.mSERVICE="/report/x";
        this.setReturnInMainThread(false);
        // Connect and read timeouts are both 3*10000 = 30000, and results are not returned on the
        // main thread.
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
        // A null response gives Error with a localized message. An invalid response goes to
        // generateErrorPassThrough. Only a valid one gives Successful with a null payload.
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
        ZData zData = com.selvorix.cloud.commons.generators.setup.download.GsonFactory.createGson().fromJson(jsonData,ZData.class);
        JSONObject ret = new JSONObject();
        try {
            ret.put("companyStoreId", this.companyStoreId);
            // Each stored date field goes through getDateFromField and then
            // getRFC3339FromDateTime, so the server gets a formatted timestamp instead of the raw
            // field.
            ret.put("fromdate", pBasics.getRFC3339FromDateTime(pBasics.getDateFromField(zData.FROMDATE)));
            ret.put("todate", pBasics.getRFC3339FromDateTime(pBasics.getDateFromField(zData.TODATE)));
            ret.put("realdate", zData.REFDATE);
            // Both time zone values are read from psCommon when setParams runs, not from the
            // report data.
            ret.put("timeZoneLocation", psCommon.INSTANCE.getCurrentTimeZoneDisplacement());
            ret.put("timeZoneName", psCommon.INSTANCE.getCurrentTimeZoneId());
            // If this second parse throws JSONException, the fields already added are still
            // returned, without "data".
            ret.put("data", new JSONObject(jsonData));

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return ret;
    }
}
