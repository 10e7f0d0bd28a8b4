/*
 * Sends one payload to the api/Factura2 service by HTTP PUT and maps the reply to one callback
 * result. BeforeRun clears the token, SetHeaderProperties adds the credencial header and SetParams
 * builds the JSON body from the stored payload. AfterRun reports Succesful only when a valid reply
 * carries a true Exito flag; other replies report Error or are passed to generateErrorPassThrough.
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

public class cRestfulSendFactura extends cRestfulBase {

    public cPeruDataExchange dataExchange;

    public cRestfulSendFactura(cPeruDataExchange pDataExchange) {
        mRequestKind = RequestKind.PUT;
        mSERVICE = "api/Factura2";
        mSUFIX = "";
        // Stored by reference; the payload's state when SetParams runs is what gets sent.
        dataExchange = pDataExchange;
    }

    @Override
    public void BeforeRun() {
        // Passes null to setTOKEN before each run; this class supplies its own credential through
        // the credencial header.
        setTOKEN(null);
    }

    @Override
    public JSONObject SetParams() {
        Gson gson = GsonFactory.createGson();
        // Uses the GsonFactory settings for the body, then reparses the text into a JSONObject; if
        // parsing fails, the exception is printed and the body is null.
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
                    // A malformed body throws JSONException and is reported through the outer
                    // catch as Error with a null payload.
                    JSONObject jResponse = new JSONObject(response.getResponse());
                    Gson gson = new GsonBuilder().create();
                    cPeruDataExchangeResponse result = gson.fromJson(jResponse.toString(), cPeruDataExchangeResponse.class);

                    if (result != null) {
                        // On success the callback receives the parsed response object; on failure
                        // it receives only the MensajeError string.
                        if (result.Exito) {
                            if (mRequestCallback != null) mRequestCallback.onFinished(RequestResultStatus.Succesful, result);
                        } else {
                            if (mRequestCallback != null) mRequestCallback.onFinished(RequestResultStatus.Error, result.MensajeError);
                        }
                    } else {
                        if (mRequestCallback != null) mRequestCallback.onFinished(RequestResultStatus.Error, null);
                    }
                } else {
                    // Only a 401 reply has its body read for an error message; every other failing
                    // code goes directly to generateErrorPassThrough.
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
        // The credential is read on every call, so the header follows whichever credential is
        // active when the request is built.
        headers.put("credencial", cPeruCredentials.getActiveCredential());
        return headers;
    }
}
