/*
 * Sends a Z report to the reporting server's "/report/z" service. It builds the same date, time
 * zone and "data" fields as the X report, plus "znumber" taken from CODIGO_Z. Those fields are
 * nested under "zreport" in an outer object that also carries the "notify" flag. Token attachment
 * and response handling follow the other report requests.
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

public class cRestfulSendZReport extends cRestfulBase {

    /**
     * notify is copied into the body's top-level "notify" field.
     */
    public cRestfulSendZReport(String companyStoreId, String propData, boolean notify) {
        super();
        this.companyStoreId = companyStoreId;
        this.jsonData = propData;
        this.notify = notify;
        this.mSERVER=cCloudServices.getCloudReportingServer();
        this.mSERVICE="/report/z";
        this.setReturnInMainThread(false);
        this.CONNECT_TIMEOUT = 3*10000;
        this.READ_TIMEOUT = 3*10000;
    }

    public String companyStoreId="";
    public String jsonData="";

    /**
     * The constructor always overwrites this default with its argument.
     */
    public boolean notify=true;

    @Override
    public void beforeRun() {
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse mRetValue) {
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
        JSONObject params = new JSONObject();

        // CODIGO_Z is stored as a string and sent as an integer, e.g. "42" becomes 42. A
        // NumberFormatException from Integer.valueOf is not a JSONException, so it leaves
        // setParams.
        int codigo_z=0;

        try {
            codigo_z = Integer.valueOf(zData.CODIGO_Z);
            params.put("companyStoreId", this.companyStoreId);
            params.put("znumber", codigo_z);
            params.put("fromdate", pBasics.getRFC3339FromDateTime(pBasics.getDateFromField(zData.FROMDATE)));
            params.put("todate", pBasics.getRFC3339FromDateTime(pBasics.getDateFromField(zData.TODATE)));
            params.put("realdate", zData.REFDATE);
            params.put("timeZoneLocation", psCommon.INSTANCE.getCurrentTimeZoneDisplacement());
            params.put("timeZoneName", psCommon.INSTANCE.getCurrentTimeZoneId());
            params.put("data", new JSONObject(jsonData));

        } catch (JSONException e) {
            e.printStackTrace();
        }

        // The wrapper is built in its own try, so "notify" and "zreport" are added even if the
        // inner build failed part way.
        JSONObject ret = new JSONObject();
        try {
            ret.put("notify",notify);
            ret.put("zreport",params);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return ret;
    }
}
