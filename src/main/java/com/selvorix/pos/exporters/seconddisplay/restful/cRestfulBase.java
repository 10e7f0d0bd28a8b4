/*
 * Runs one REST call to a display server off the main thread and hands the outcome to a
 * RequestCallback. A subclass sets mRequestKind, mSERVER and mSERVICE in its constructor, supplies
 * the body through SetParams, and implements BeforeRun and AfterRun. Run calls BeforeRun on the
 * calling thread, then starts a worker thread where doInBackground builds the URL and body and
 * calls cHttpRequest.doRequest. A cHttpResponse is posted to the main looper for AfterRun, while
 * an exception goes straight to the callback as an Error.
 */
package com.selvorix.pos.exporters.seconddisplay.restful;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvorix.base.common.pSentryEvents;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.seconddisplay.structs.cRestError;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class cRestfulBase {

    //region RequestCallback
    public interface RequestCallback {
        void onStep(String step);
        /**
         * On success, data is the parsed result. On Error it may be an Exception, a cHttpResponse
         * or null, depending on where the failure happened.
         */
        void onFinished(RequestResultStatus status, Object data);
    }

    public enum RequestResultStatus {
        Succesful,
        Error;

        public static RequestResultStatus [] allStatuses() {
            return new RequestResultStatus[] { Succesful, Error };
        }
    }
    //endregion

    public enum RequestKind {
        GET,
        POST,
        PUT;

        public static RequestKind [] allKinds() {
            return new RequestKind[] { GET, POST, PUT };
        }
    }
    protected RequestKind mRequestKind = RequestKind.POST;
    protected RequestCallback mRequestCallback;

    protected String mSERVER;
    protected String mSERVICE;
    protected String mSUFIX = "";
    protected String TAG = "cRestfulBase";
    /**
     * Passed to doRequest, which adds an Authorization header only for a non-null value. Each
     * subclass here sets it to null in BeforeRun.
     */
    protected String mTOKEN = "";
    /**
     * When true, getRequestBody wraps JSON bodies as {"data": ...}.
     */
    protected boolean mENCAPSULATEDATA = false;
    protected int NRETRIES = 1;

    public abstract Object SetParams();
    public abstract void BeforeRun();
    public abstract void AfterRun(cHttpResponse response);

    public void Run()
    {
        try {
            BeforeRun();

            new Thread() {
                @Override
                public void run() {
                    try {
                        Object response = doInBackground((Void) null);
                        // doInBackground returns either a cHttpResponse or the Exception it
                        // caught, so the runtime type decides the path.
                        if (!(response instanceof Exception)){
                            cHttpResponse httpResponse = (cHttpResponse)response;
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    AfterRun(httpResponse);
                                }
                            });
                        }else{
                            // This error callback runs on the worker thread, unlike AfterRun, so a
                            // listener that touches views must switch threads itself.
                            if (mRequestCallback!=null){
                                mRequestCallback.onFinished(RequestResultStatus.Error, (Exception)response);
                            }
                        }
                    } catch (Exception ex) {
                        if (psCommon.INSTANCE.isExtendedLog()) ex.printStackTrace();
                        pSentryEvents.reportEvent(ex);
                        if (mRequestCallback!=null){
                            mRequestCallback.onFinished(RequestResultStatus.Error,ex);
                        }
                    }
                }
            }.start();

        } catch (Exception ex) {
            if (psCommon.INSTANCE.isExtendedLog()) ex.printStackTrace();
            pSentryEvents.reportEvent(ex);
            if (mRequestCallback!=null){
                mRequestCallback.onFinished(RequestResultStatus.Error,ex);
            }
        }
    }

    public Object doInBackground(Void... voids) {
        try {
            String URL = "http://"+mSERVER+mSERVICE+mSUFIX;
            cHttpRequest request = new cHttpRequest();
            Object requestParams = SetParams();
            String method = "";
            switch (mRequestKind){
                case GET:
                    method = cHttpRequest.GET;
                    break;
                case PUT:
                    method = cHttpRequest.PUT;
                    break;
                case POST:
                    method = cHttpRequest.POST;
                    break;
            }
            // A null SetParams result sends the empty body, which cHttpRequest writes only for
            // POST and PUT.
            if(requestParams != null)
                return request.doRequest(URL, method, getRequestBody(requestParams, mENCAPSULATEDATA), mTOKEN);
            else
                return request.doRequest(URL, method, cHttpRequest.EMPTY_BODY, mTOKEN);

        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG ,e.toString());
            return e;
        }
    }

    /**
     * Called for a non-success status. The body must be a JSON object with a "data" object that
     * Gson maps to cRestError. If parsing fails, for example on an empty error body, the callback
     * gets the JSONException; otherwise it gets the whole cHttpResponse rather than the parsed
     * error.
     */
    public void generateErrorPassThrough(cHttpResponse response) {
        cRestError error = null;
        try {
            JSONObject rootResponse = new JSONObject(response.getResponse());
            JSONObject data = rootResponse.getJSONObject("data");
            Gson gson = new GsonBuilder().create();
            error = gson.fromJson(data.toString(), cRestError.class);
        }catch (JSONException ex) {
            if (psCommon.INSTANCE.isExtendedLog()) ex.printStackTrace();
            if (mRequestCallback!=null){
                mRequestCallback.onFinished(RequestResultStatus.Error,ex);
            }
            return;
        }
        if (mRequestCallback!=null){
            mRequestCallback.onFinished(RequestResultStatus.Error,response);
        }
    }

    /**
     * Returns null for null params. Otherwise it returns the params' toString, or, with
     * Encapsulate true, a JSONObject or JSONArray wrapped so that {"a":1} becomes
     * {"data":{"a":1}}.
     */
    public String getRequestBody(Object requestParams, boolean Encapsulate){

        String requestBody = null;

        if (requestParams == null) return requestBody;

        if (Encapsulate){
            if (requestParams instanceof JSONObject){
                JSONObject toEncapsulate = (JSONObject)requestParams;
                requestBody = "{\"data\":"+toEncapsulate.toString()+"}";
            }
            if (requestParams instanceof JSONArray){
                JSONArray toEncapsulate = (JSONArray)requestParams;
                requestBody = "{\"data\":"+toEncapsulate.toString()+"}";
            }

        }else{
            requestBody = requestParams.toString();
        }

        psCommon.INSTANCE.isExtendedLog();

        return requestBody;
    }

    /**
     * Set this before Run; with no callback, results are not delivered anywhere.
     */
    public void setRequestCallback(RequestCallback callback){
        mRequestCallback = callback;
    }

    public void setTOKEN(String mtoken) {
        mTOKEN = mtoken;
    }
}
