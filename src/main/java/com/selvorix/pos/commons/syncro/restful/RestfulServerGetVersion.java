/*
 * Asks the sync server for its version and passes the decoded sVersion to the registered callback.
 * Unlike the other requests, its path carries no terminal, and it sets no READ_TIMEOUT, so
 * whatever the base class sets applies. afterRun parses a JSON object, maps it with Gson and
 * reports Successful. It reports Error with a null result when the response is missing or fails to
 * parse.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.parsingstructs.sVersion;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerGetVersion extends cRestfulBase
{
	public RestfulServerGetVersion()
	{
		super();
		this.mRequestKind = RequestKind.GET;

		this.mTOKEN = null;
		this.mSERVER = "http://" + cCommon.URL;
		// The path is fixed and the same for every terminal.
		this.mSERVICE = "/getversion";
		this.mENCAPSULATE_DATA = false;
		this.mReturnInMainThread = false;

		this.mAdditionalHeaderParams = new HashMap<>();
		this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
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
					// A non-object body throws JSONException and is reported as Error.
					JSONObject responseObj = new JSONObject(status.getResponse());

					Gson gson = new GsonBuilder().create();
					sVersion retorno = gson.fromJson(responseObj.toString(), sVersion.class);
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
			// A null response also ends as Error with no result.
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
