/*
 * Base class for one HTTP call built as a template. Run calls the subclass's BeforeRun on the
 * caller's thread, then starts a worker thread that calls doInBackground. That method asks the
 * subclass for the body (SetParams) and headers (SetHeaderProperties), builds the URL from the
 * server chosen by cPeruCredentials at construction plus mSERVICE and mSUFIX, and sends it with
 * cHttpRequest. A returned response is handed to AfterRun on the main looper; failures go to the
 * optional RequestCallback, which on the worker-thread paths is called on that worker thread. The
 * callback and token must be set before Run to take effect.
 */
package com.selvorix.pos.fiscalization.signatures.peru.restful;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvorix.base.common.pSentryEvents;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.fiscalization.signatures.peru.common.cPeruCredentials;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class cRestfulBase {

    protected RequestKind mRequestKind  = RequestKind.POST;
    /**
     * mSUFIX defaults to an empty string; mSERVICE has no default, so a subclass that never sets
     * it produces a URL containing the text "null".
     */
    protected String mSERVER, mSERVICE, mSUFIX = "", mTOKEN;
    protected boolean mENCAPSULATEDATA = false;
    protected HashMap<String, String> mHeaderProperies;
    protected RequestCallback mRequestCallback;
    protected String TAG = cRestfulBase.class.getSimpleName();
    protected int NRETRIES = 1;

    public enum RequestKind {GET, POST, PUT}

    public interface RequestCallback{
        public void onStep(String Step);
        public void onFinished(RequestResultStatus status,Object Response);
    }

    public enum RequestResultStatus{Succesful,Error,ServerNotFound}

    public cRestfulBase() {
        mTOKEN = "";
        mHeaderProperies = null;
        // The server is read once here, so a later change in cPeruCredentials does not affect an
        // already constructed request.
        mSERVER = cPeruCredentials.getActiveServer();
    }

    public abstract void BeforeRun();

    public abstract HashMap<String, String> SetHeaderProperties();

    public abstract Object SetParams();

    public abstract void AfterRun(cHttpResponse Result);

    public void Run(){

        try{
            BeforeRun();

            Thread thread = new Thread(){
                @Override
                public void run() {
                    try {
                        // The result is either the object returned by cHttpRequest or the
                        // Exception caught inside doInBackground.
                        final Object response = doInBackground(new Void[]{null});

                        if (!(response instanceof Exception)) {
                            final cHttpResponse r = (cHttpResponse) response;
                            // AfterRun is posted to the main looper, so subclasses can update UI
                            // there; it runs some time after this worker thread has moved on.
                            Handler handler = new Handler(Looper.getMainLooper());
                            handler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AfterRun(r);
                                }
                            });

                        } else {
                            // A caught request exception is reported as ServerNotFound with only
                            // its message string, not the exception object, and on the worker
                            // thread.
                            if (mRequestCallback != null)
                                mRequestCallback.onFinished(RequestResultStatus.ServerNotFound, ((Exception) response).getMessage());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        pSentryEvents.reportEvent(e);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(RequestResultStatus.Error,e);
                    }
                }
            };

            thread.start();


        }catch (Exception e){
            e.printStackTrace();
            pSentryEvents.reportEvent(e);
            if (mRequestCallback != null)
                mRequestCallback.onFinished(RequestResultStatus.Error,e);
        }

    }

    /**
     * The params argument is ignored. SetParams is called before SetHeaderProperties, and the
     * headers are kept in mHeaderProperies. Any exception is returned rather than thrown, so Run
     * can tell it apart from a response.
     */
    public Object doInBackground(Void... params){

        try {
            //Composizione della strina di URL
            String url = "http://" + mSERVER + mSERVICE + mSUFIX;
            Object oParams = SetParams();
            mHeaderProperies = SetHeaderProperties();
            //Invocazione del servizio:
            cHttpRequest h = new cHttpRequest();

            String httpKind="";

            switch (mRequestKind) {
                case GET:
                    httpKind = cHttpRequest.GET;
                    break;
                case POST:
                    httpKind = cHttpRequest.POST;
                    break;
                case PUT:
                    httpKind = cHttpRequest.PUT;
                    break;
            }

            // With no params, cHttpRequest.EMPTY_BODY is sent instead of a serialized body.
            if (oParams!=null){
                String jsonString = getRequestBody(oParams,mENCAPSULATEDATA);
                return h.doRequest(url, httpKind,jsonString,mTOKEN,mHeaderProperies);
            }else{
                return h.doRequest(url, httpKind,cHttpRequest.EMPTY_BODY,mTOKEN,mHeaderProperies);
            }

        }catch (Exception e){
            if (psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG,e.toString());
            return e;
        }

    }

    /**
     * Helper for a subclass to forward a failed response: null gives Error with null, code 9999
     * gives ServerNotFound with the response text, and any other code gives Error with the whole
     * cHttpResponse. Nothing happens without a callback.
     */
    public void generateErrorPassThrough(cHttpResponse Result){
        if(Result==null){
            if (mRequestCallback!=null){
                mRequestCallback.onFinished(RequestResultStatus.Error,Result);
            }
            return;
        }

        if (Result.getCode()==9999){
            if (mRequestCallback!=null){
                mRequestCallback.onFinished(RequestResultStatus.ServerNotFound,Result.getResponse());
            }
        }else{
            if (mRequestCallback!=null){
                mRequestCallback.onFinished(RequestResultStatus.Error,Result);
            }
        }
    }

    /**
     * With EncapsulateData, a JSONObject {"a":1} becomes {"data":{"a":1}}, and a JSONArray is
     * wrapped the same way; any other type yields null. Without it, toString of the object is used
     * as it is.
     */
    public String getRequestBody(Object oParams,boolean EncapsulateData){

        String result;

        if (oParams==null)
            return null;

        if (EncapsulateData){

            result=null;

            if(oParams instanceof JSONObject){
                result="{\"data\":" + ((JSONObject)oParams).toString() + "}";
            }

            if(oParams instanceof JSONArray){
                result="{\"data\":" + ((JSONArray)oParams).toString() + "}";
            }

        }else{
            result=oParams.toString();
        }

        psCommon.INSTANCE.isExtendedLog();

        return result;
    }

    public void setRequestCallback(RequestCallback listener){ this.mRequestCallback=listener; }

    /**
     * The token is passed to cHttpRequest on each request; it defaults to an empty string.
     */
    public void setTOKEN(String strToken){
        this.mTOKEN = strToken;
    }

}
