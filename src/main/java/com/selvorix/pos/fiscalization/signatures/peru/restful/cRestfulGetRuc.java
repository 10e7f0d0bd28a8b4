/*
 * Looks up a taxpayer by RUC with a GET request and passes the outcome to the callback held by
 * cRestfulBase. The constructor fills the fields the base uses to describe the request, BeforeRun
 * clears the token, and neither headers nor params are supplied. AfterRun turns the reply into a
 * cRucInformation and reports Succesful only when the body parses and its success flag is true.
 */
package com.selvorix.pos.fiscalization.signatures.peru.restful;

import android.net.Uri;
import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.fiscalization.signatures.peru.data.cRucInformation;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetRuc extends cRestfulBase {

    public cRestfulGetRuc(String RUCCustomer) {

        mRequestKind = RequestKind.GET;
        mSERVICE = "SUNAT/consulta/consulta.php?nruc=";
        // Uri.encode percent-escapes characters outside the URL-safe set, so "20 1" becomes
        // "20%201", ready to follow nruc=.
        mSUFIX = Uri.encode(RUCCustomer);

    }

    @Override
    public void BeforeRun() {
        setTOKEN(null);
    }

    @Override
    public HashMap<String, String> SetHeaderProperties() {
        return null;
    }

    @Override
    public JSONObject SetParams() {
        return null;
    }

    @Override    //Resultado después de ejecutar el servicio
    public void AfterRun(cHttpResponse Result) {
        try {
            if (Result != null) {

                // A code that is not valid goes to generateErrorPassThrough instead of the
                // callback calls below, and its body is never parsed.
                if (!Result.isValid()) {
                    generateErrorPassThrough(Result);
                    return;
                }

                JSONObject jsonResponse;

                // Parsing into a JSONObject first makes a body that is not a JSON object, such as
                // an HTML page, raise JSONException and end as Error; Gson then maps the
                // re-serialised text onto cRucInformation.
                jsonResponse = new JSONObject(Result.getResponse());

                GsonBuilder builder = new GsonBuilder();

                Gson gson = builder.create();

                cRucInformation response = gson.fromJson(jsonResponse.toString(), cRucInformation.class);

                if (response != null) {
                    if (response.success) {
                        // With no callback registered, every branch ends silently without
                        // reporting anything.
                        if (mRequestCallback!=null){
                            mRequestCallback.onFinished(RequestResultStatus.Succesful, response);
                            return;
                        }
                    } else {
                        if (mRequestCallback!=null){
                            mRequestCallback.onFinished(RequestResultStatus.Error, null);
                            return;
                        }
                    }
                } else {
                    if (mRequestCallback!=null){
                        mRequestCallback.onFinished(RequestResultStatus.Error, null);
                        return;
                    }
                }

            } else {
                if (mRequestCallback!=null){
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }
            }

        }catch (JSONException e){

            // Logging happens only in extended-log mode, but the callback still receives Error
            // either way.
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, e.toString());
            if (mRequestCallback!=null){
                mRequestCallback.onFinished(RequestResultStatus.Error, null);
            }
        }
    }
}
