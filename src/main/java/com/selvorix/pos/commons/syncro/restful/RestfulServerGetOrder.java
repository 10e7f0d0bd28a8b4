/*
 * Fetches one order by code for the configured terminal and hands the resulting Order to the
 * request callback. Everything about the request is fixed in the constructor: the GET method, a
 * path of "/orders/" plus terminal and code, the apiKey header, no token and a read timeout of
 * 15000. afterRun then maps the response to a callback result: the parsed Order on success, or
 * Error with null on a null response or an unparsable body.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.Order;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetOrder extends cRestfulBase {

	public String terminal;
	public String orderCode;

	public RestfulServerGetOrder(String orderCode) {

		this.mRequestKind = RequestKind.GET;

		this.terminal = fpConfigData.getTerminal();
		this.orderCode = orderCode;
		this.mTOKEN = null;
		this.mSERVER = "http://" + cCommon.URL;
		// The terminal is captured at construction. For terminal "T1" and code "1001" the path is
		// "/orders/T1/1001".
		this.mSERVICE = "/orders/" + terminal + "/" + this.orderCode;
		this.mENCAPSULATE_DATA = false;
		this.mReturnInMainThread = false;

		this.mAdditionalHeaderParams = new HashMap<String, String>();
		this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

		this.READ_TIMEOUT = 15000;
	}

	@Override
	public void beforeRun() {}
	@Override
	public void afterRun(cHttpResponse response) {

		if ((response!=null)) {
			try {
				// Invalid responses are left to generateErrorPassThrough, and this method calls no
				// callback for them.
				if (!response.isValid())
					generateErrorPassThrough(response);
				else {

					JSONObject reader = new JSONObject(response.getResponse());

					Gson gson = new GsonBuilder().create();
					Order order = gson.fromJson(reader.toString(), Order.class);

					if (this.mRequestCallback != null)
						this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, order);
				}
			} catch (JSONException e) {
				if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
				if (this.mRequestCallback != null)
					this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
			}
		} else {
			if (this.mRequestCallback != null)
				this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
		}
	}

	/**
	 * No JSON parameters are built, because the order code already travels in the path.
	 */
	@Override
	public JSONObject setParams() {
		return null;
	}

}
