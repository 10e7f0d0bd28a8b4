package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cLanguage;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Requests a language list for an app and a language code from the cloud setup server and reports
 * it as a cLanguage array through the request callback. Both constructor arguments become path
 * segments. afterRun uses Gson to turn the response's "data" array into cLanguage[], keeping the
 * array's element order. An absent or null "data" yields a zero-length array, while a null
 * response or unparsable JSON yields Error with null.
 */
public class cRestfulGetOrderedLanguages extends cRestfulBase {

    public String appId = "";
    public String languageCode = "";

    public cRestfulGetOrderedLanguages(String appId, String languageCode) {
        mRequestKind = RequestKind.GET;
        this.appId = appId;
        this.languageCode = languageCode;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // Example: appId "pos" with languageCode "en" gives "/language/company/app/pos/en". An
        // empty languageCode leaves a trailing slash.
        mSERVICE = "/language/company/app/" + this.appId + "/" + this.languageCode;

        mReturnInMainThread = false;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                if (httpResponse.isValid()) {
                    JSONObject jObj = new JSONObject(httpResponse.getResponse());
                    if (!jObj.isNull("data")) {
                        // Throws JSONException when "data" is not an array, and the catch below
                        // then reports Error.
                        JSONArray data = jObj.getJSONArray("data");
                        cLanguage[] result = (new GsonBuilder().create()).fromJson(data.toString(), cLanguage[].class);
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, result);
                    } else {
                        if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cLanguage[0]);
                    }
                } else generateErrorPassThrough(httpResponse);
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }

}
