/*
 * Builds a GET request that marks a voucher as used. It uses the same store, terminal, ticket and
 * code path as the voucher lookup, placed under "/voucher/setused/". It extends
 * RestfulServerRetryOnFailure, unlike the lookup, which extends cRestfulBase. On the valid path
 * the reply is mapped only to SimpleResult. An invalid response goes to generateErrorPassThrough,
 * while a JSONException or a null response gives Error with null.
 */
package com.selvorix.pos.commons.syncro.restful.vouchers;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.restful.RestfulServerRetryOnFailure;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerSetVoucherUsed extends RestfulServerRetryOnFailure {

    public boolean isSpecial;
    public String storeId, terminalId, ticketNumber, voucherCode;

    public RestfulServerSetVoucherUsed(boolean isSpecial, String storeId, String terminalId, String ticketNumber, String voucherCode) {
        // The state change is sent as a GET, so all input travels in the path and setParams
        // returns null.
        mRequestKind = cRestfulBase.RequestKind.GET;
        this.isSpecial = isSpecial;
        this.storeId = storeId;
        this.terminalId = terminalId;
        this.ticketNumber = ticketNumber;
        this.voucherCode = voucherCode;
        mTOKEN = null;
        mSERVER = "http://" + cCommon.URL;
        // false picks "N" and true picks "S". For example, isSpecial true with "10", "4", "77" and
        // "ABC" gives "/voucher/setused/S/10/4/77/ABC".
        if (!this.isSpecial) {
            mSERVICE = "/voucher/setused/N/" + this.storeId + "/" + this.terminalId + "/" + this.ticketNumber + "/" + this.voucherCode;
        } else {
            mSERVICE = "/voucher/setused/S/" + this.storeId + "/" + this.terminalId + "/" + this.ticketNumber + "/" + this.voucherCode;
        }
        mENCAPSULATE_DATA = false;
        mReturnInMainThread = true;
        this.mAdditionalHeaderParams = new HashMap<>();
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response != null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                } else {
                    // Unlike the lookup, there is no emptiness check first. An empty body makes
                    // JSONObject throw JSONException, which is reported as Error.
                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    final Gson gson = new GsonBuilder().create();
                    SimpleResult list = gson.fromJson(jsonObject.toString(), SimpleResult.class);

                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, list);
                    }
                }
            } catch (JSONException e) {
                // A parse failure is logged only when extended logging is on, and is then reported
                // as Error with a null result.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }

            }
        } else {
            if (mRequestCallback != null) {
                // A null response is reported as Error.
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
