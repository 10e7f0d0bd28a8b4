/*
 * Posts a terminal company record to the enrollment server and reports the company data it returns
 * through the request callback. The constructor stores the record and sets the inherited request
 * fields, with a session token read at construction time. setParams serializes the record with
 * Gson and re-parses it into the JSONObject that the base class sends. afterRun parses the "data"
 * object of a valid response into cTerminalCompanyData. An invalid response with HTTP 500 whose
 * "data" decodes to error 100 and code 113 counts as Successful with null data. Every other
 * invalid response goes to the base class's error pass-through.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.cloud.commons.structs.cTerminalCompany;
import com.selvorix.cloud.commons.structs.cTerminalCompanyData;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;
import java.net.HttpURLConnection;

public class cRestfulGetTerminalCompany extends cRestfulBase {
    protected cTerminalCompany mTerminalCompany;

    public cRestfulGetTerminalCompany(cTerminalCompany TerminalCompany){
        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";
        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.POST;
        mSERVER= cCloudServices.getCloudEnrollmentServer();
        mSERVICE = "/terminal/company";
        mSUFFIX = "";

        mTerminalCompany = TerminalCompany;
    }

    @Override
    public JSONObject setParams() {
        try {
            Gson gson = new GsonBuilder().create();
            // Gson emits the public fields of the record as a JSON object; the result is parsed
            // again because the base class expects an org.json JSONObject.
            String Json = gson.toJson(mTerminalCompany, cTerminalCompany.class);
            return new JSONObject(Json);
        } catch (JSONException e) {
            // If the Gson output cannot be parsed as a JSONObject, null is returned and no
            // parameters are supplied.
            return null;
        }
    }

    @Override
    public void afterRun(cHttpResponse response) {
        JSONObject jo;

        if (response!=null) {
            try {
                if (response.isValid()) {
                    jo = new JSONObject(response.getResponse());
                    JSONObject data = jo.getJSONObject("data");
                    Gson gson = new GsonBuilder().create();
                    cTerminalCompanyData App = gson.fromJson(data.toString(), cTerminalCompanyData.class);

                    if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, App);
                } else {
                    Gson gson = new GsonBuilder().create();
                    // Only HTTP 500 is inspected for the special error pair; other failure codes
                    // go straight to the pass-through below.
                    if (response.getCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                        try {
                            jo = new JSONObject(response.getResponse());
                            JSONObject data = jo.getJSONObject("data");
                            cRestError restError = gson.fromJson(data.toString(), cRestError.class);
                            // error 100 / code 113 is treated as a successful result
                            if ((restError.error == 100) && (restError.code == 113)) {
                                if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
                                // Returning here keeps the special case from also reaching
                                // generateErrorPassThrough, which would report it a second time.
                                return;
                            }
                        } catch (Exception ex) {
                        }
                    }
                    generateErrorPassThrough(response);
                }
            } catch (JSONException e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
                // A malformed successful body, or one whose "data" is not an object, ends up here
                // and is reported as Error with null data.
                if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }
    }
    @Override
    public void beforeRun() {
    }
}
