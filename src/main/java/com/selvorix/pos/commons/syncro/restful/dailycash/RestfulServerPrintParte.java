/*
 * Sends one PrintParte to the server as a PUT to /partes/printparte and reports the outcome
 * through mRequestCallback. The constructor fixes the method, the endpoint and an apiKey header.
 * setParams turns the held printParte into the JSON body through Gson. afterRun maps the reply
 * either to Successful with a parsed SimpleResult, or to Error with a null payload when the reply
 * is missing or cannot be parsed.
 */
package com.selvorix.pos.commons.syncro.restful.dailycash;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.restful.RestfulServerRetryOnFailure;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.selvorix.pos.commons.syncro.structs.receipts.PrintParte;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerPrintParte extends RestfulServerRetryOnFailure {
	public PrintParte printParte;

	public RestfulServerPrintParte(PrintParte printParte) {
		this.mRequestKind = RequestKind.PUT;
		this.printParte = printParte;
		this.mTOKEN = null;
		// The URL and the apiKey are copied from cCommon at construction, so a request built
		// before those settings change keeps the old values.
		this.mSERVER = "http://" + cCommon.URL;
		this.mSERVICE = "/partes/printparte";
		this.mENCAPSULATE_DATA = false;
		this.mReturnInMainThread = true;
		super.mAdditionalHeaderParams = new HashMap<String, String>();
		super.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
	}

	@Override
	public JSONObject setParams() {
		String json = GsonFactory.createGson().toJson(printParte, PrintParte.class);

		try {
			return new JSONObject(json);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	public void beforeRun() {

	}

	@Override
	public void afterRun(cHttpResponse response) {
		if (response != null) {
			try {
				if (response.isValid()) {
					// Parsing into a JSONObject first means any body that is not a JSON object
					// throws here and lands in the catch below, which reports Error.
					JSONObject jObjResponse = new JSONObject(response.getResponse());
					SimpleResult responseObject = new GsonBuilder().create().fromJson(jObjResponse.toString(), SimpleResult.class);
					if (mRequestCallback != null)
						mRequestCallback.onFinished(this, RequestResultStatus.Successful, responseObject);
				}
				else
					generateErrorPassThrough(response);
			} catch (Exception e) {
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
