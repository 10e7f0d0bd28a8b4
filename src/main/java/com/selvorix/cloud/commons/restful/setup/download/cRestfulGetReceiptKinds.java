/*
 * Fetches one company's receipt kinds from the cloud setup server with a GET and delivers them to
 * the request callback as a cReceiptKind array. The constructor sets up the whole request, so
 * beforeRun and setParams add nothing and no body is sent. afterRun maps the response to one
 * result: the decoded array, an empty array when no data comes back, Error with a null payload for
 * a missing response or bad JSON, or the base error pass-through for an invalid response.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cReceiptKind;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetReceiptKinds extends cRestfulBase {

    public String companyId;

    public cRestfulGetReceiptKinds(String companyid) {
        super();
        mRequestKind=RequestKind.GET;
        companyId = companyid;

        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // The id is appended as is: companyid "42" gives "/ticketKind/company/42", and a null id
        // puts the text "null" into the path.
        mSERVICE="/ticketKind/company/" + companyId;
        mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse httpresponse) {
        if (httpresponse!=null) {
            try {
                if (httpresponse.isValid()) {
                    JSONObject jobResponse = new JSONObject(httpresponse.getResponse());
                    // isNull is true when "data" is absent or JSON null, and both count as
                    // Successful with an empty array, so success never carries a null payload.
                    if (!jobResponse.isNull("data")) {
                        // A "data" value that is not an array makes getJSONArray throw, and the
                        // catch below turns that into an Error result.
                        JSONArray jArray = jobResponse.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        cReceiptKind[] Data = gson.fromJson(jArray.toString(), cReceiptKind[].class);
                        if (mRequestCallback!=null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, Data);
                        }
                    } else {
                        if (mRequestCallback!=null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cReceiptKind[0]);
                        }
                    }
                } else {
                    generateErrorPassThrough(httpresponse);
                }
            } catch (JSONException auxErr) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, auxErr.toString());
                if (mRequestCallback!=null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } else {
            if (mRequestCallback!=null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        return null;
    }


}
