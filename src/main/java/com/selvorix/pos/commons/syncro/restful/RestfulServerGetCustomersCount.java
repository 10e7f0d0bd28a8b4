/*
 * Fetches a SimpleResult from the customer count path for the configured terminal by HTTP GET. The
 * constructor fixes the server, path, apiKey header and a 30000 read timeout after super().
 * afterRun gives one callback: Successful with the SimpleResult, or Error with null; invalid
 * responses go to generateErrorPassThrough.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetCustomersCount extends cRestfulBase {
	public RestfulServerGetCustomersCount() {
		super();
		mRequestKind = RequestKind.GET;
		terminal = fpConfigData.getTerminal();
		mTOKEN = null;
		mSERVER = "http://" + cCommon.URL;
		// Terminal "T1" gives "/customerscount/T1"; no other parameter is sent, since setParams
		// returns null.
		mSERVICE = "/customerscount/" + terminal;
		mENCAPSULATE_DATA = false;
		mReturnInMainThread = false;
		mAdditionalHeaderParams = new HashMap<>();
		mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
		READ_TIMEOUT = 30000;
	}
	public String terminal;
	@Override
	public JSONObject setParams() {
		return null;
	}

	@Override
    public void beforeRun() {

    }

    @Override
	public void afterRun(cHttpResponse result) {

		// A null result means there is no response at all; it is reported as Error with a null
		// payload and nothing is parsed.
		if (result==null) {
			if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error,null);
			return;
		}

		try {
			if (result.isValid()){
				JSONObject jsonObj = new JSONObject(result.getResponse());
				Gson gson;
				GsonBuilder gsonBuilder = new GsonBuilder();
				gson = gsonBuilder.create();
				SimpleResult ret = null;
				ret = gson.fromJson(jsonObj.toString(),SimpleResult.class);
				if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Successful,ret);
			}
			else {
				generateErrorPassThrough(result);
			}
		} catch (JSONException e) {
			if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
			if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error,null);
		}
	}
}
