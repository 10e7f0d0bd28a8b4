/*
 * Fetches the ticket header list for one zone from the sync server. It works like the unfiltered
 * list request, except that the zone is added as the last path segment. Results reach the request
 * callback as an sdTicketHeader array on success, or as Error with null data.
 */
package com.selvorix.pos.commons.syncro.restful.receipts;

import android.util.Log;

import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.persistence.sdTicketHeader;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetReceiptListByZone extends cRestfulBase {
	private boolean mTraining;
	private String mZone;

	public RestfulServerGetReceiptListByZone(boolean isTraining, String zone) {
		mRequestKind = RequestKind.GET;

		mTraining = isTraining;
		mZone = zone;

		mTOKEN=null;
		mSERVER="http://"+ cCommon.URL;
		// The zone is appended exactly as given. For example, training mode with zone "T1" gives
		// /receipts/gettickettablelistbyzone/S/T1, while live mode uses N in place of S.
		if (!mTraining) mSERVICE="/receipts/gettickettablelistbyzone/N/" + mZone;
		else mSERVICE="/receipts/gettickettablelistbyzone/S/" + mZone;

		mENCAPSULATE_DATA=false;
		mReturnInMainThread=true;

		mAdditionalHeaderParams = new HashMap<>();
		mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);


	}

	@Override
	protected JSONObject setParams() {
		// A GET request sends no body; the zone travels in the path.
		return null;
	}

	@Override
	protected void afterRun(cHttpResponse httpResponse) {
		if (httpResponse != null) {
			try {
				if (httpResponse.isValid()) {
					// A body that is not a JSON array throws JSONException and is reported as
					// Error with null data.
					JSONArray jContainer = new JSONArray(httpResponse.getResponse());

					Gson gson = new GsonBuilder().create();
					// An empty array yields a zero-length result, still reported as Successful.
					sdTicketHeader[] responseStruct = gson.fromJson(jContainer.toString(), sdTicketHeader[].class);

					if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, responseStruct);
				} else {
					// Invalid responses go to the base class's error handling, not to the callback
					// directly.
					generateErrorPassThrough(httpResponse);
				}
			} catch (JSONException e) {
				Log.e(TAG, e.toString());
				if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
			}
		} else {
			// A missing response is reported as Error with no data.
			if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
		}
	}

	@Override
	protected void beforeRun() { }

}
