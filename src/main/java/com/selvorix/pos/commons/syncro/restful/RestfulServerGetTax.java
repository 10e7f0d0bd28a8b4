/*
 * Fetches one tax record by id for the configured terminal and passes the decoded Tax to the
 * registered callback. The constructor builds the path from the terminal and the id. afterRun
 * requires a JSON object body, maps it with Gson and reports Successful. It reports Error with a
 * null result when the response is missing or fails to parse, while an invalid response goes to
 * the inherited generateErrorPassThrough.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.Tax;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetTax extends cRestfulBase
{
	public String taxId;
	public String terminal;

	public RestfulServerGetTax(String taxId)
	{
		super();
		this.mRequestKind = RequestKind.GET;
		this.terminal = fpConfigData.getTerminal();
		this.taxId=taxId;

		this.mTOKEN = null;
		this.mSERVER = "http://" + cCommon.URL;
		// For terminal T1 and id 7 this is /taxes/T1/7, and a null id becomes the text null in the
		// path.
		this.mSERVICE = "/taxes/" + terminal + "/" + this.taxId;
		this.mENCAPSULATE_DATA = false;
		this.mReturnInMainThread = false;

		this.mAdditionalHeaderParams = new HashMap<>();
		this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

		this.READ_TIMEOUT=15000;

	}

	@Override
	public void beforeRun()
	{
	}

	@Override
	public void afterRun(cHttpResponse status)
	{
		if (status!=null)
		{
			try
			{
				if (status.isValid())
				{
					// A JSON array here throws JSONException and is reported as Error.
					JSONObject responseObj = new JSONObject(status.getResponse());

					Gson gson = new GsonBuilder().create();
					Tax retorno = gson.fromJson(responseObj.toString(), Tax.class);
					RequestCallback rq = mRequestCallback;
					if (rq != null)
						rq.onFinished(this, RequestResultStatus.Successful, retorno);
				}
				else
				{
					generateErrorPassThrough(status);
				}
			}
			catch (JSONException e)
			{
				if (psCommon.INSTANCE.isExtendedLog())
					Log.e(TAG, e.toString());
				RequestCallback rq = mRequestCallback;
				if (rq != null)
					rq.onFinished(this, RequestResultStatus.Error, null);
			}

		}
		else
		{
			RequestCallback rq = mRequestCallback;
			if (rq != null)
				rq.onFinished(this, RequestResultStatus.Error, null);
		}
	}

	@Override
	public JSONObject setParams()
	{
		return null;
	}
}
