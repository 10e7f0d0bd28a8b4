/*
 * Lists a company's payment methods from the cloud setup server and passes them to the request
 * callback as a cPaymentMethod array. Construction builds the GET path from the company code and
 * takes the session token. afterRun turns the reply into one callback outcome: Successful with an
 * array that may be empty, or Error with null. Invalid responses are handed to
 * generateErrorPassThrough instead.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cPaymentMethod;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetPaymentMethods extends cRestfulBase {

    public String companyCode;

    public cRestfulGetPaymentMethods(String companyCode) {
        super();

        mRequestKind = RequestKind.GET;
        this.companyCode = companyCode;
        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // Company "C7" gives "/paymentMethod/company/C7".
        mSERVICE = "/paymentMethod/company/" + this.companyCode;
        mReturnInMainThread = false;

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null)
        {
            try {
                if (!httpResponse.isValid())
                {
                    generateErrorPassThrough(httpResponse);
                    // Returns without calling mRequestCallback here; the outcome is left to
                    // generateErrorPassThrough.
                    return;
                } else {
                    JSONObject jsonResponse = new JSONObject(httpResponse.getResponse());
                    // Only the "data" key is read; any other top-level fields in the reply are
                    // ignored.
                    if (!jsonResponse.isNull("data")) {
                        JSONArray jsonData = jsonResponse.getJSONArray("data");
                        Gson gson = new GsonBuilder().create();
                        // Gson converts each array element to a cPaymentMethod, and an empty JSON
                        // array gives a zero-length result.
                        cPaymentMethod[] result = gson.fromJson(jsonData.toString(), cPaymentMethod[].class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cPaymentMethod[0]);
                    }
                }
            } catch (JSONException exception) {
                // Logged only when extended logging is enabled; the callback fires either way.
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,exception.toString());
                if (mRequestCallback != null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback != null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }

    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
