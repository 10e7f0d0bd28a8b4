/*
 * Fetches one payment method by its code from the cloud setup server and hands a cPaymentMethod to
 * the request callback. All setup happens in the constructor; beforeRun does nothing and setParams
 * supplies no body. afterRun decides the outcome: invalid responses go to
 * generateErrorPassThrough, parse failures and a null response report Error with null, and a
 * parseable reply reports Successful.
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

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetPaymentMethod extends cRestfulBase {

    public String paymentMethodCode;

    public cRestfulGetPaymentMethod(String paymentMethodCode) {
        super();

        mRequestKind = RequestKind.GET;
        this.paymentMethodCode = paymentMethodCode;
        mTOKEN = getSessionToken();
        mSERVER = cCloudServices.getCloudSetupServer();
        // The path is built once here from the code: "PM1" gives "/paymentMethod/PM1".
        mSERVICE = "/paymentMethod/" + this.paymentMethodCode;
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
                // isValid is checked before any parsing, so the body of an invalid response is
                // never read as JSON here.
                if (!httpResponse.isValid())
                {
                    generateErrorPassThrough(httpResponse);
                    return;
                } else {
                    JSONObject jsonResponse = new JSONObject(httpResponse.getResponse());
                    if (!jsonResponse.isNull("data")) {
                        JSONObject jsonData = jsonResponse.getJSONObject("data");
                        // A new Gson is built for each response, and it fills the cPaymentMethod
                        // fields from the text of the "data" object.
                        Gson gson = new GsonBuilder().create();
                        cPaymentMethod result = gson.fromJson(jsonData.toString(), cPaymentMethod.class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,result);
                    } else {
                        // When "data" is missing or JSON null, the callback still gets Successful,
                        // but with a newly constructed cPaymentMethod.
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this,RequestResultStatus.Successful,new cPaymentMethod());
                    }
                }
            } catch (JSONException exception) {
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
