/*
 * Base for one REST call: subclasses fill the server, service, request kind and token fields and
 * supply BeforeRun, SetParams and AfterRun. Run calls BeforeRun on the caller's thread, then on a
 * new thread builds the URL and body and sends them through cHttpRequest; the resulting
 * cHttpResponse goes to AfterRun on the main thread. Outcomes reach the caller through
 * RequestCallback.onFinished with Succesful or Error, called by subclasses, by
 * generateErrorPassThrough or by Run itself when an exception escapes.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvorix.base.common.pSentryEvents;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cRestError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class cRestfulBase {

    protected String mSERVER;
    protected String mSERVICE;
    protected RequestKind mRequestKind = RequestKind.POST;
    protected String mSUFIX = "";
    protected RequestCallback mRequestCallback;
    protected String TAG = "cRestfulBase";
    protected String mTOKEN = "";
    /**
     * When true, a JSONObject or JSONArray from SetParams is wrapped as {"data": ...} before
     * sending.
     */
    protected boolean mENCAPSULATEDATA = false;
    protected int NRETRIES = 1;

    /**
     * Called on the main thread; every branch of the shown subclasses ends by calling onFinished.
     */
    public abstract void AfterRun(cHttpResponse cResponse);
    public abstract void BeforeRun();
    /**
     * Returns the payload or null for none; it is called on the worker thread from doInBackground.
     */
    public abstract Object SetParams();

    public interface RequestCallback {
        void onStep(String message);
        void onFinished(RequestResultStatus responseStatus, Object object);
    }

    public enum RequestResultStatus {
        Succesful, Error;
        public static RequestResultStatus[] getAll() {
            return new RequestResultStatus[]{ Succesful, Error};
        }
    }

    public enum RequestKind{
        GET, POST;
        public static RequestKind[] getAll() {
            return new RequestKind[]{ GET, POST};
        }
    }

    public void Run(){
        try {
            // BeforeRun finishes on the caller's thread before the worker starts, so values it
            // sets, such as the token, are visible to doInBackground.
            BeforeRun();

            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        Object oData = doInBackground(new Void[]{null});
                        // doInBackground returns either a cHttpResponse or the Exception it
                        // caught, and this test picks the branch.
                        if (!(oData instanceof Exception)) {
                            final cHttpResponse response = (cHttpResponse)oData;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AfterRun(response);
                                }
                            });
                        } else {
                            // This error callback is posted to the main thread, like success and
                            // HTTP errors that reach the callback through AfterRun.
                            final Exception error = (Exception)oData;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    if (mRequestCallback != null)
                                        mRequestCallback.onFinished(RequestResultStatus.Error, error);
                                }
                            });
                        }
                    } catch (Exception e) {
                        // An exception here is sent to the error reporter and the callback is
                        // called directly on the worker thread.
                        if (psCommon.INSTANCE.isExtendedLog())
                            e.printStackTrace();
                        pSentryEvents.reportEvent(e);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(RequestResultStatus.Error, e);
                    }
                }
            };

            thread.start();
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                e.printStackTrace();
            pSentryEvents.reportEvent(e);
            if (mRequestCallback != null)
                mRequestCallback.onFinished(RequestResultStatus.Error, e);
        }
    }

    public Object doInBackground(Void... args)  {

        try {

            String urlPath = "http://" + mSERVER + mSERVICE + mSUFIX;

            Object data = SetParams();
            cHttpRequest httpRequest = new cHttpRequest();

            String method = "";

            // RequestKind has only GET and POST, so PUT and DELETE are never sent from here.
            switch (mRequestKind) {
                case GET:
                    method = cHttpRequest.GET;
                    break;
                case POST:
                    method = cHttpRequest.POST;
                    break;
            }

            // With no params the body is empty; for POST cHttpRequest still writes it, sending a
            // zero-length body.
            if (data != null)
                return httpRequest.doRequest(urlPath, method, getRequestBody(data, mENCAPSULATEDATA), mTOKEN);
            else
                return httpRequest.doRequest(urlPath, method, cHttpRequest.EMPTY_BODY, mTOKEN);

        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG, e.toString());
            return e;
        }

    }

    /**
     * If the error body is not JSON or has no "data" object, the JSONException is passed to
     * onFinished; otherwise the whole cHttpResponse is passed, so the caller can read its code and
     * text.
     */
    public void generateErrorPassThrough(cHttpResponse response){
        cRestError restError = null;
        try {
            JSONObject jsonObject = new JSONObject(response.getResponse())
                    .getJSONObject("data");

            GsonBuilder gsonBuilder = new GsonBuilder();
            Gson gson = gsonBuilder.create();

            restError = gson.fromJson(jsonObject.toString(), cRestError.class);

        } catch (JSONException e) {
            e.printStackTrace();
            if (mRequestCallback != null)
                mRequestCallback.onFinished(RequestResultStatus.Error, e);
            return;
        }
        if (mRequestCallback != null)
            mRequestCallback.onFinished(RequestResultStatus.Error, response);
    }

    /**
     * With encapsulation only a JSONObject or JSONArray gives a body, e.g. {"a":1} becomes
     * {"data":{"a":1}}, and any other type gives null; without it the object's toString is sent as
     * is.
     */
    public String getRequestBody(Object data, boolean encapsulateData){
        String body = null;

        if (data == null) return null;

        if (encapsulateData){
            if (data instanceof JSONObject)
                body = "{\"data\":"+((JSONObject)data).toString()+"}";
            if (data instanceof JSONArray)
                body = "{\"data\":"+((JSONArray)data).toString()+"}";
        } else
            body = data.toString();

        psCommon.INSTANCE.isExtendedLog();

        return body;
    }

    public void setRequestCallback(RequestCallback requestCallback) {
        this.mRequestCallback = requestCallback;
    }

    /**
     * The shown subclasses set null here, so their requests carry no Authorization header.
     */
    public void setTOKEN(String TOKEN) {
        this.mTOKEN = TOKEN;
    }
}
