/*
 * Asks the server for the cash balance of one date with a GET request and hands the parsed
 * SimpleResult, or an error status, to the registered callback. All request settings are fixed in
 * the constructor, setParams supplies no body, and afterRun maps the response.
 */
package com.selvorix.pos.commons.syncro.restful.dailycash;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.restful.RestfulServerRetryOnFailure;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetSaldo extends RestfulServerRetryOnFailure {
	public boolean secure;
	public String date;

	public RestfulServerGetSaldo(boolean secure, String date) {
		this.mRequestKind = RequestKind.GET;
		this.secure = secure;
		this.date = date;
		this.mTOKEN = null;
		this.mSERVER = "http://" + cCommon.URL;
		// For example, secure=false and date D yield /cash/getsaldo/N/D; only the S/N segment
		// changes with the flag.
		if (!this.secure)
			this.mSERVICE = "/cash/getsaldo/N/"+this.date ;
		else
			this.mSERVICE = "/cash/getsaldo/S/"+this.date ;
		this.mENCAPSULATE_DATA = false;
		this.mReturnInMainThread = true;

		super.mAdditionalHeaderParams = new HashMap<String, String>();
		super.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
	}

	@Override
	public JSONObject setParams() {
		return null;
	}

	@Override
	public void beforeRun() {
	}

	@Override
	public void afterRun(cHttpResponse response) {
		// A null response, like a body that fails JSON parsing, reports Error with a null result;
		// a response that is not valid goes to generateErrorPassThrough, and this method makes no
		// callback for it.
		if (response != null) {
			try {
				if (response.isValid()) {
					JSONObject jObjResponse = new JSONObject(response.getResponse());
					SimpleResult result = new GsonBuilder().create().fromJson(jObjResponse.toString(), SimpleResult.class);
					if (mRequestCallback != null) {
						mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
					}
				} else {
					this.generateErrorPassThrough(response);
				}
			} catch (JSONException e) {
				if (psCommon.INSTANCE.isExtendedLog())
					Log.e(TAG, e.toString());
				if (mRequestCallback != null)
					mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
			}
		}
		else
		{
			if (mRequestCallback != null)
				mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
		}
	}

}
