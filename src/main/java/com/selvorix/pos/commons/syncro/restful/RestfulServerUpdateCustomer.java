/*
 * Updates one customer on the server with a PUT to /customers/{id}, sending the customer
 * serialized as JSON. Because it extends the retry base, a thrown error or a 500 reply opens the
 * retry dialog instead of reaching the callback. The callback is reached in three ways: through
 * afterRun for the other replies, or with an Error when the user confirms a cancel. afterRun reads
 * a SimpleResult from a valid reply and reports an Error with a null value for a null response or
 * any parsing exception.
 */
package com.selvorix.pos.commons.syncro.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.structs.Customer;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerUpdateCustomer extends RestfulServerRetryOnFailure {
    public Customer customer;
    public String customerId;
    public String terminalId;

    public RestfulServerUpdateCustomer(String customerId, Customer customer) {
        super();

        mRequestKind = cRestfulBase.RequestKind.PUT;

        this.terminalId = fpConfigData.getTerminal();
        this.customerId = customerId;
        this.customer = customer;

        mTOKEN = null;
        mSERVER = "http://" + cCommon.URL;
        // Only the customer id goes into the path; for example, "C42" gives "/customers/C42".
        mSERVICE = "/customers/" + this.customerId;

        mENCAPSULATE_DATA = false;
        // With this flag cleared, the retry base calls afterRun directly on its worker thread, so
        // the callback runs off the UI thread. A cancelled retry reports on the thread that
        // delivered the dialog answer.
        mReturnInMainThread = false;

        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

        // Twice the zone requests' 15000. It is set after super(), so it replaces any value the
        // base constructors set.
        READ_TIMEOUT = 30000;
    }

    @Override
    public JSONObject setParams() {
        // Builds the PUT body; if the Gson output cannot be reparsed as a JSONObject, null is
        // returned as the body.
        String requestBody = GsonFactory.createGson().toJson(this.customer, Customer.class);
        try {
            return new JSONObject(requestBody);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return null;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse httpResponse) {
        if (httpResponse != null) {
            try {
                if (!httpResponse.isValid()) {
                    this.generateErrorPassThrough(httpResponse);
                    return;
                }

                JSONObject jsonRoot = new JSONObject(httpResponse.getResponse());

                Gson gson = new GsonBuilder().create();
                SimpleResult result = gson.fromJson(jsonRoot.toString(), SimpleResult.class);

                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, result);
                }
            } catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());

                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } else {
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }
}
