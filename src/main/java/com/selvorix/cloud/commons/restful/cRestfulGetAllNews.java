/*
 * Fetches news items from the system server for a path made of flavour, region and language,
 * optionally limited by a trailing date segment, and delivers them as an sdNews array. Setup
 * follows the other requests that use the agnostic credentials: reauthentication fields, the
 * LPROPERTIES login kind and a token read at construction. beforeRun and setParams add nothing.
 * afterRun parses only the data array of a valid answer.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.persistence.sdNews;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Fetches the news for a flavour, region and language from the system server, all of them or only
 * those newer than the given date; success delivers an sdNews array.
 */
public class cRestfulGetAllNews extends cRestfulBase {

    public cRestfulGetAllNews(String flavour, String region, String language) {
        // This delegates with a null date, which leaves the suffix empty.
        this(flavour, region, language, null);
    }

    public cRestfulGetAllNews(String flavour, String region, String language, String lastDate) {
        super();

        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";
        // The token is taken at construction; this class never refreshes it later.
        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.GET;
        mSERVER = cCloudServices.getCloudSystemServer();
        // The parts are joined without escaping. Flavour f, region r and language l give
        // /news/f/r/l, and a null part becomes the text null.
        mSERVICE = "/news/" + flavour + "/" + region + "/" + language;
        // A lastDate of D gives the suffix /D. The date text is passed exactly as the caller gave
        // it.
        mSUFFIX = (lastDate == null) ? "" : "/" + lastDate;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }

    @Override
    public void afterRun(cHttpResponse pResponse) {
        if (pResponse != null) {
            try {
                if (pResponse.isValid()) {
                    // data must be a JSON array. Anything else throws JSONException and is
                    // reported as Error. An empty array gives an empty sdNews array.
                    JSONArray data = new JSONObject(pResponse.getResponse()).getJSONArray("data");
                    Gson gson = new GsonBuilder().create();
                    sdNews[] news = gson.fromJson(data.toString(), sdNews[].class);
                    if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, news);
                } else generateErrorPassThrough(pResponse);
            } catch (JSONException ex) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, ex.toString());
                // A JSON failure and a missing response both give Error with a null payload.
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
}
