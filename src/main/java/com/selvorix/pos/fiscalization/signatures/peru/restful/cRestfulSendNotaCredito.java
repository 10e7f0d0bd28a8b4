/*
 * Sends one payload to the api/NotaCredito2 service by HTTP PUT and turns the reply into a single
 * callback result. BeforeRun clears the token, SetHeaderProperties provides the credencial header
 * and SetParams converts the stored payload into the JSON body. AfterRun reports Succesful only
 * for a valid reply whose Exito flag is true; other cases report Error or are passed to
 * generateErrorPassThrough.
 */
package com.selvorix.pos.fiscalization.signatures.peru.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.fiscalization.signatures.peru.common.cPeruCredentials;
import com.selvorix.pos.fiscalization.signatures.peru.data.cPeruDataExchange;
import com.selvorix.pos.fiscalization.signatures.peru.data.cPeruDataExchangeResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulSendNotaCredito extends cRestfulBase {

    public cPeruDataExchange dataExchange;

    public cRestfulSendNotaCredito(cPeruDataExchange pDataExchange) {
        mRequestKind = RequestKind.PUT;
        mSERVICE = "api/NotaCredito2";
        mSUFIX = "";
        // The payload is kept by reference, so edits made before SetParams runs are included in
        // the request.
        dataExchange = pDataExchange;
    }

    @Override
    public void BeforeRun() {
        // Passes null to setTOKEN on each run; the credential this class sets itself is the
        // credencial header.
        setTOKEN(null);
    }

    @Override
    public JSONObject SetParams() {
        Gson gson = GsonFactory.createGson();
        // Serializes with the GsonFactory settings and reparses the text into a JSONObject; on a
        // JSONException the trace is printed and null is returned instead of a body.
        String sr = gson.toJson(this.dataExchange, cPeruDataExchange.class);
        JSONObject r = null;
        try {
            r = new JSONObject(sr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return r;
    }

    @Override
    public void AfterRun(cHttpResponse response) {
        if (response != null) {
            try {
                if (response.isValid()) {
                    // A valid status with a malformed body throws JSONException here, which the
                    // outer catch reports as Error with no payload.
                    JSONObject jResponse = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    cPeruDataExchangeResponse result = gson.fromJson(jResponse.toString(), cPeruDataExchangeResponse.class);

                    if (result != null) {
                        // The success path passes the whole response object, while the failure
                        // path passes only MensajeError, so the payload type depends on the
                        // status.
                        if (result.Exito) {
                            if (mRequestCallback != null) mRequestCallback.onFinished(RequestResultStatus.Succesful, result);
                        } else {
                            if (mRequestCallback != null) mRequestCallback.onFinished(RequestResultStatus.Error, result.MensajeError);
                        }
                    } else {
                        if (mRequestCallback != null) mRequestCallback.onFinished(RequestResultStatus.Error, null);
                    }
                } else {
                    // Only a 401 reply has its body read for an error message; any other failing
                    // code is handed straight to generateErrorPassThrough.
                    if (response.getCode()!=HttpURLConnection.HTTP_UNAUTHORIZED) {
                        generateErrorPassThrough(response);
                        return;
                    }

                    try {
                        JSONObject jResponse = new JSONObject(response.getResponse());
                        Gson gson = new GsonBuilder().create();
                        cPeruDataExchangeResponse result = gson.fromJson(jResponse.toString(), cPeruDataExchangeResponse.class);

                        if (mRequestCallback != null) mRequestCallback.onFinished(RequestResultStatus.Error, result.MensajeError);
                    } catch (Exception ex) {
                        generateErrorPassThrough(response);
                    }
                }
            } catch (JSONException err) {
                if (psCommon.INSTANCE.isExtendedLog())
                    Log.e(TAG, err.toString());
                if (mRequestCallback != null)
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        } else {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
        }
    }

    @Override
    public HashMap<String, String> SetHeaderProperties() {
        HashMap<String, String> headers = new HashMap<>();
        // A new header map is built on each call, so the credential sent is whichever one is
        // active at that moment.
        headers.put("credencial", cPeruCredentials.getActiveCredential());
        return headers;
    }
}
