/*
 * Sends a PrintVoucher to the server as the JSON body of a PUT to /receipts/printvoucher.
 * setParams serializes the voucher through GsonFactory and returns it as a JSONObject. afterRun
 * parses the reply into a SimpleResult and passes it to mRequestCallback with Successful. It hands
 * an invalid response to generateErrorPassThrough, and reports Error with null for a null response
 * or any exception raised while handling the reply.
 */
package com.selvorix.pos.commons.syncro.restful.receipts;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.syncro.cCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.commons.syncro.restful.RestfulServerRetryOnFailure;
import com.selvorix.pos.commons.syncro.structs.SimpleResult;
import com.selvorix.pos.commons.syncro.structs.receipts.PrintVoucher;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulServerPrintVoucher extends RestfulServerRetryOnFailure {

    /**
     * The voucher is read in setParams, not in the constructor, so the body reflects the voucher
     * as it stands when setParams is called.
     */
    public PrintVoucher voucher;

    public RestfulServerPrintVoucher(PrintVoucher voucher) {

        super();

        // PUT is used because the path has no variable part, and all voucher data travels in the
        // body.
        this.mRequestKind = cRestfulBase.RequestKind.PUT;

        this.voucher = voucher;

        this.mTOKEN = null;
        // The server address is fixed from cCommon.URL at construction time.
        this.mSERVER = "http://" + cCommon.URL;

        this.mSERVICE = "/receipts/printvoucher";

        this.mENCAPSULATE_DATA = false;
        this.mReturnInMainThread = true;
        this.mAdditionalHeaderParams = new HashMap<String, String>();
        // This replaces any header map left by the base constructor, with apiKey as the only extra
        // header.
        this.mAdditionalHeaderParams.put("apiKey", cCommon.apiKey);

    }

    @Override
    public void afterRun(cHttpResponse response) {

        try {

            if (response != null) {

                if (response.isValid()) {
                    // A body that is not a JSON object throws JSONException here. Because the
                    // catch below takes any Exception, a Gson mapping failure also ends in the
                    // Error callback.
                    JSONObject outputJson = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    SimpleResult ret = gson.fromJson(outputJson.toString(), SimpleResult.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(RestfulServerPrintVoucher.this, cRestfulBase.RequestResultStatus.Successful, ret);
                    }
                } else {
                    generateErrorPassThrough(response);
                }
            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(RestfulServerPrintVoucher.this, cRestfulBase.RequestResultStatus.Error, null);
                }
            }
        } catch (Exception e) {
            String message = e.toString();
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, message);
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(RestfulServerPrintVoucher.this, cRestfulBase.RequestResultStatus.Error, null);
            }
        }

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // GsonFactory supplies the serializer for the request, while the reply is read with a
        // plain GsonBuilder instance.
        Gson gson = GsonFactory.createGson();
        // Gson writes a null voucher as the text null, which JSONObject rejects, so a null voucher
        // ends with a null body.
        String json = gson.toJson(this.voucher,PrintVoucher.class);
        JSONObject body = null;
        try {
            body = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return body;
    }

}
