/*
 * Posts a country code, full name and fiscal id to the fiscalization server and reports the
 * outcome through the inherited request callback. The constructor fills the customer field and the
 * endpoint. setParams turns that field into the POST body with Gson, beforeRun installs the
 * session token, and afterRun parses the answer. The error paths written here hand the callback
 * either the caught exception or a localized message, not null.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cCheckFiscalCustomer;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Asks the fiscalization server whether a customer's name and fiscal id are valid in a country;
 * success delivers the checked cCheckFiscalCustomer (isValid tells the answer), or null when the
 * answer has no data.
 */
public class cRestfulCheckFiscalCustomer extends cRestfulBase {
    /**
     * Request body, built in the constructor. It is serialized only when setParams runs, so
     * changes made to it after construction still reach the server.
     */
    public cCheckFiscalCustomer customer;

    /**
     * Any of the three strings may be null. Gson leaves null fields out of its output by default,
     * so the body then simply lacks that key.
     */
    public cRestfulCheckFiscalCustomer(String countryCode, String fullName, String fiscalId) {
        super();
        customer = new cCheckFiscalCustomer();
        customer.countryCode = countryCode;
        customer.fullName = fullName;
        customer.fiscalId = fiscalId;

        this.mRequestKind = RequestKind.POST;
        this.mSERVER = cCloudServices.getCloudFiscalizationServer();
        this.mSERVICE = "/customer/check";
    }

    @Override
    public JSONObject setParams() {
        try {
            // Gson writes the customer as JSON text and org.json parses that text back into a
            // JSONObject. A JSONException from the parse yields null instead of being thrown.
            return new JSONObject(new GsonBuilder().create().toJson(customer, cCheckFiscalCustomer.class));
        } catch (JSONException e) {
            return null;
        }
    }

    @Override
    public void beforeRun() {
        // The token is read from cCloudCommon when this hook runs, not in the constructor, so it
        // is whatever session token is current at that moment.
        this.setTOKEN(cCloudCommon.getSessionToken());
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }
                // optJSONObject returns null when data is absent or is not an object. Such an
                // answer still counts as Successful, with a null result.
                JSONObject data = new JSONObject(response.getResponse()).optJSONObject("data");
                cCheckFiscalCustomer checked = null;
                if (data != null) {
                    Gson gson = new GsonBuilder().create();
                    checked = gson.fromJson(data.toString(), cCheckFiscalCustomer.class);
                }
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,checked);
            } catch (Exception ex) {
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, ex.toString());
                }
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,ex);
            }
        } else {
            // A missing response carries the CLOUD_REQUEST_NULL_RESPONSE master-language string as
            // its payload, so the caller receives readable text and not null.
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
        }
    }
}
