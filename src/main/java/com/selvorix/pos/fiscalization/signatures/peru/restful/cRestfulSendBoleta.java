/*
 * Sends one payload to the api/Boleta2 service by HTTP PUT and turns the reply into a single
 * callback result. Before the request, BeforeRun clears the token, SetHeaderProperties supplies
 * the credencial header and SetParams builds the JSON body. AfterRun reports Succesful only when a
 * valid reply's Exito flag is true; every other outcome reports Error or goes to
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

public class cRestfulSendBoleta extends cRestfulBase {

    public cPeruDataExchange dataExchange;

    public cRestfulSendBoleta(cPeruDataExchange pDataExchange) {
        mRequestKind = RequestKind.PUT;
        mSERVICE = "api/Boleta2";
        mSUFIX = "";
        // The payload is kept by reference, so changes made to it before SetParams runs are what
        // get sent.
        dataExchange = pDataExchange;
    }

    @Override
    public void BeforeRun() {
        // Passes null to setTOKEN on each run; the only credential this class supplies itself is
        // the header from SetHeaderProperties.
        setTOKEN(null);
    }

    @Override
    public JSONObject SetParams() {
        Gson gson = GsonFactory.createGson();
        // Serializes with the shared GsonFactory settings and then reparses the text into a
        // JSONObject; if that text is not a JSON object, the exception is only printed and null is
        // returned as the body.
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
                    // A malformed body throws JSONException here and ends in the outer catch,
                    // which reports Error with no payload.
                    JSONObject jResponse = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    cPeruDataExchangeResponse result = gson.fromJson(jResponse.toString(), cPeruDataExchangeResponse.class);

                    if (result != null) {
                        // Success hands the callback the whole response object, while failure
                        // passes only the MensajeError text, so callers must use the status to
                        // tell the payload types apart.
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
                    // code goes straight to generateErrorPassThrough.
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
        // A new map is built on each call, and the credential is read at that moment, so it
        // reflects whichever credential is active when the headers are built.
        headers.put("credencial", cPeruCredentials.getActiveCredential());
        return headers;
    }
}
