/*
 * Fetches a single zone for this terminal with a GET request and turns the JSON reply into a Zone
 * object. The constructor fixes the request the base class sends: the server, a path built from
 * the terminal and zone ids, no token, no encapsulated data and an apiKey header. afterRun then
 * makes exactly one callback call per outcome. An invalid response goes through the base's error
 * pass-through, while a null response or an org.json parse failure gives an Error status with a
 * null value.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.Zone;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetZone extends cRestfulBase {
    public String zoneId;
    public String terminalId;

    public RestfulServerGetZone(String zoneId) {
        super();

        mRequestKind = RequestKind.GET;

        // The terminal id is read once here, so the path is fixed at construction; for example,
        // terminal "T1" and zone "Z3" give "/zones/T1/Z3".
        this.terminalId = fpConfigData.getTerminal();
        this.zoneId = zoneId;

        mTOKEN = null;
        mSERVER = "http://" + cCommon.URL;
        mSERVICE = "/zones/" + this.terminalId + "/" + this.zoneId;

        mENCAPSULATE_DATA = false;
        mReturnInMainThread = false;

        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

        READ_TIMEOUT = 15000;
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                if (!httpResponse.isValid()) {
                    this.generateErrorPassThrough(httpResponse);
                    return;
                }

                // Parsing into a JSONObject first means a reply that is not a JSON object, such as
                // an array, ends in the JSONException branch before Gson sees it.
                JSONObject jsonRoot = new JSONObject(httpResponse.getResponse());

                Gson gson = new GsonBuilder().create();
                Zone result = gson.fromJson(jsonRoot.toString(), Zone.class);

                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());

                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } else {
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
    }
}
