/*
 * Builds a GET request that asks the receipts service to unlock a ticket named by three path
 * segments, and reports the reply as a SimpleResult. All input is in the URL, and setParams adds
 * no body params. afterRun sends invalid responses to generateErrorPassThrough. A failed parse and
 * a null response each reach the callback as Error with a null result.
 */
package com.selvorix.pos.commons.syncro.restful.receipts;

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

import org.json.JSONObject;

public class RestfulServerReceiptUnLockTicket extends RestfulServerRetryOnFailure {

    public String pathPartOne, pathPartTwo, pathPartThree;

    public RestfulServerReceiptUnLockTicket(String pathPartOne, String pathPartTwo, String pathPartThree) {
        mRequestKind = cRestfulBase.RequestKind.GET;
        this.pathPartOne = pathPartOne;
        this.pathPartTwo = pathPartTwo;
        this.pathPartThree = pathPartThree;
        mTOKEN = null;
        mSERVER = "http://" + cCommon.URL;
        // The parts are joined in order, so "A", "B" and "C" give "/receipts/ticketunlock/A/B/C".
        // A null part shows up in the path as the text "null".
        mSERVICE = "/receipts/ticketunlock/" + this.pathPartOne  + "/" + this.pathPartTwo + "/" + this.pathPartThree;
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
                    // Because the body is parsed as a JSONObject first, a body that is empty or is
                    // a JSON array throws and is reported below.
                    JSONObject jsonObject = new JSONObject(response.getResponse());
                    final Gson gson = new GsonBuilder().create();
                    SimpleResult list = gson.fromJson(jsonObject.toString(), SimpleResult.class);

                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Successful, list);
                    }
                }
            } catch (Exception e) {
                // A failure from either the JSON parse or the Gson mapping ends here and is
                // reported as Error with a null result.
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
                }

            }
        } else {
            if (mRequestCallback != null) {
                // With no response there is nothing to parse, so the callback gets Error and null.
                mRequestCallback.onFinished(this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }
    }

    @Override
    public JSONObject setParams() {
        return null;
    }
}
