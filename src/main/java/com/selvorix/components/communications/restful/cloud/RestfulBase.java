/*
 * Runs one HTTP request per subclass instance on a worker thread and reports the outcome through
 * RequestCallback. Run calls BeforeRun on the calling thread, then doInBackground builds the URL
 * from mSERVER, mSERVICE and mSUFIX, takes the body from SetParams and sends it with mTOKEN. A
 * response is handed to AfterRun on the main looper, while an exception goes straight to the
 * callback. Subclasses send failed responses to generateErrorPassThrough, which may call
 * LaunchReauthenticate: it refreshes the session through RestfulSession, falls back to a full
 * RestfulLogin for non-CLOUD kinds, stores the new token in mTOKEN and re-runs the same request.
 * Tokens live in CommonVariables for the CLOUD kind and in GenericPersistence under keys prefixed
 * by mLOGINKIND for any other kind.
 */
package com.selvorix.components.communications.restful.cloud;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.components.communications.cHttpRequest;
import com.selvorix.components.communications.cHttpResponse;
import com.selvorix.cloud.commons.structs.cLoginV2;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.components.core.CommonFunctions;
import com.selvorix.components.core.GenericPersistence;
import com.selvorix.components.core.LanguageManager;
import com.selvorix.components.core.SecureVault;
import com.selvorix.components.messages.MessageToast;
import com.google.gson.Gson;

import java.net.HttpURLConnection;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class RestfulBase {
    /**
     * doInBackground maps this value to the HTTP method string; subclasses override it in their
     * constructors.
     */
    protected RequestKind mRequestKind = RequestKind.POST;
    protected String mSERVER;
    protected String mSERVICE;
    /**
     * Appended after mSERVICE when the URL is built; with the default empty value the URL is just
     * server plus service.
     */
    protected String mSUFIX = "";
    protected RequestCallback mRequestCallback;
    protected String TAG="cRestfulBase";
    protected Object mTAG;
    /**
     * Passed to doRequest with every call; LaunchReauthenticate replaces it with the refreshed
     * token before re-running.
     */
    protected String mTOKEN = "";
    /**
     * When true, getRequestBody wraps JSON bodies as {"data":...}; when false the body is sent as
     * its plain toString.
     */
    protected boolean mENCAPSULATEDATA = true;
    // default : CLOUD token shared between services
    protected String mLOGINKIND = "CLOUD";

    /**
     * Extra headers handed unchanged to doRequest; null unless a subclass sets them.
     */
    protected Map<String, String> mAdditionalHeaderParams = null;

    public RestfulBase() {

    }

    public interface RequestCallback {
        void onFinished(Object requester, RequestResultStatus result, Object object);
        void onStep(String stepResult);
    }

    public interface ReauthenticationCallback {
        void onCompleted(RequestResultStatus result, Object object);
    }

    public enum RequestKind { GET, POST, PUT, DELETE }

    public abstract void BeforeRun();
    public abstract void AfterRun(cHttpResponse result);
    public abstract Object SetParams();

    /**
     * Stored encrypted and decrypted with SecureVault only for non-CLOUD login kinds.
     */
    protected String mFULLREAUTHENTICATE_USERNAME;
    protected String mFULLREAUTHENTICATE_PASSWORD;

    public RestfulBase setRequestCallback (RequestCallback callback)
    {
        mRequestCallback = callback;
        return this;
    }

    /**
     * Session refresh budget: ReauthenticateSession decrements it and LaunchReauthenticate
     * proceeds only while it is above zero. With the default 1, the first auth error starts a
     * refresh and drops it to 0, so a second auth error on the re-run makes LaunchReauthenticate
     * return false and the error is reported.
     */
    protected int NRETRIES = 1;
    /**
     * Full-login budget for the fallback in ReauthenticateSession; reset to 1 on each
     * LaunchReauthenticate and decremented by ReauthenticateLogin.
     */
    protected int NRETRIES_LOGIN;

    /**
     * Returns true when a reauthentication has been started; the caller must then return without
     * reporting, because the reauth path now owns the final callback. Returns false once the retry
     * budget is spent.
     */
    public boolean LaunchReauthenticate ()
    {
        if (NRETRIES>0) {
                NRETRIES_LOGIN = 1;
            ReauthenticateSession(new RestfulBase.ReauthenticationCallback() {
                @Override
                public void onCompleted(RequestResultStatus result, Object data) {
                    if (result == RequestResultStatus.Succesful) {
                        mTOKEN = (String) data;
                        // Re-runs this same instance, so SetParams is called again and the request
                        // goes out with the new token.
                        Run ();
                    } else {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(RestfulBase.this, RequestResultStatus.Error, data);
                    }
                }
            });
            return true;
        } else {
            return false;
        }
    }

    /**
     * Full login with stored credentials; the callback gets the new session from cLoginV2 on
     * success. For non-CLOUD kinds it always tries, even with empty credentials.
     */
    public void ReauthenticateLogin(final ReauthenticationCallback theCallback) {
        // Decremented before the attempt, so after one LaunchReauthenticate the fallback login
        // runs at most once.
        NRETRIES_LOGIN--;
        com.selvorix.components.core.CommonVariables.INSTANCE.getCurrentContext();
        String pUser = "";
        String pPwd = "";
        if (CommonFunctions.isEquals("CLOUD",mLOGINKIND)) {
            pUser = CommonVariables.GetLoginEmail();
            pPwd = CommonVariables.GetLoginPassword();
        } else {
            pUser = SecureVault.Decrypt(mFULLREAUTHENTICATE_USERNAME);
            pPwd = SecureVault.Decrypt(mFULLREAUTHENTICATE_PASSWORD);
        }
        if ((CommonFunctions.isNotNullAndEmpty(pUser) && CommonFunctions.isNotNullAndEmpty(pPwd)) || (!CommonFunctions.isEquals("CLOUD",mLOGINKIND))) {
            // The third argument false keeps the "authority" field out of the login body.
            RestfulLogin login = new RestfulLogin(pUser, pPwd, false);
            // Copies the login kind so the login stores its tokens under the same kind as this
            // request.
            login.setLOGINKIND(getLOGINKIND());
            login.setRequestCallback(new RequestCallback() {
                @Override
                public void onFinished(Object requester, RequestResultStatus result, Object object) {
                    if (result == RequestResultStatus.Succesful) {
                        // Passes only the session string, so the caller gets the same type it
                        // receives from a successful session refresh.
                        if (theCallback!=null) theCallback.onCompleted(RequestResultStatus.Succesful,((cLoginV2)object).session);
                    } else {
                        // Both kinds report the failure unchanged; they differ only in which
                        // message the toast shows, and the toast appears only when a main context
                        // exists.
                        if (CommonFunctions.isEquals("CLOUD",mLOGINKIND)) {
                            if (com.selvorix.components.core.CommonVariables.INSTANCE.getMainContext() !=null) MessageToast.ShowErrorLongToast(LanguageManager.GetLanguageString("CLOUD_NOT_CONFIGURED"));
                            if (theCallback!=null) theCallback.onCompleted(result, object);
                        }
                        else {
                            if (com.selvorix.components.core.CommonVariables.INSTANCE.getMainContext() !=null) MessageToast.ShowErrorLongToast(LanguageManager.GetLanguageString("ERROR_IDENTITY_SERVER"));
                            if (theCallback!=null) theCallback.onCompleted(result, object);
                        }
                    }
                }

                @Override
                public void onStep(String stepResult) {

                }
            });
            login.Run();
        } else {
            if (com.selvorix.components.core.CommonVariables.INSTANCE.getMainContext() !=null) MessageToast.ShowErrorLongToast(LanguageManager.GetLanguageString("CLOUD_NOT_CONFIGURED"));
            // Reports an Error with a localized message instead of starting any request.
            if (theCallback!=null) theCallback.onCompleted(RequestResultStatus.Error, LanguageManager.GetLanguageString("CLOUD_REQUEST_USER_NOT_IDENTIFIED"));
        }

    }

    /**
     * Posts the stored login token to the token service to get a new session; on success the
     * callback receives the new session token string.
     */
    public void ReauthenticateSession(final ReauthenticationCallback theCallback) {
        NRETRIES--;
        com.selvorix.components.core.CommonVariables.INSTANCE.getCurrentContext();
        String pUser = "";
        String pPass = "";
        if (CommonFunctions.isEquals("CLOUD",mLOGINKIND)) {
            pUser = CommonVariables.GetLoginEmail();
            // The CLOUD kind uses the global login token; other kinds read the login token
            // persisted for their own kind.
            pPass = CommonVariables.GetLoginToken();
        } else {
            pUser = SecureVault.Decrypt(mFULLREAUTHENTICATE_USERNAME);
            pPass = getLoginToken();
        }
        // For CLOUD both values must be present; other kinds always try the refresh, even with
        // empty values.
        if ((CommonFunctions.isNotNullAndEmpty(pUser) && CommonFunctions.isNotNullAndEmpty(pPass)) || (!CommonFunctions.isEquals("CLOUD",mLOGINKIND))) {
            RestfulSession session = new RestfulSession(pUser, pPass);
            session.setLOGINKIND(getLOGINKIND());
            session.setRequestCallback(new RequestCallback() {
                @Override
                public void onFinished(Object requester, RequestResultStatus result, Object object) {
                    if (result == RequestResultStatus.Succesful) {
                        if (theCallback!=null) theCallback.onCompleted(result, object);
                    } else {
                        // A CLOUD refresh failure is reported directly, with no fallback to a full
                        // login.
                        if (CommonFunctions.isEquals("CLOUD",mLOGINKIND)) {
                            if (com.selvorix.components.core.CommonVariables.INSTANCE.getMainContext() !=null) MessageToast.ShowErrorLongToast(LanguageManager.GetLanguageString("CLOUD_NOT_CONFIGURED"));
                            if (theCallback!=null) theCallback.onCompleted(result, object);
                        }
                        else {
                            // RestfulSession reports auth codes as AuthError and other failures as
                            // Error; both reach this branch and try a full login while the budget
                            // allows.
                            if (NRETRIES_LOGIN>0) {
                                // En este caso es el login del componente
                                ReauthenticateLogin(new ReauthenticationCallback() {
                                    @Override
                                    public void onCompleted(RequestResultStatus result, Object object) {
                                        if (result==RequestResultStatus.Succesful) {
                                            if (theCallback!=null) theCallback.onCompleted(result, object);
                                        }
                                        else {
                                            if (theCallback!=null) theCallback.onCompleted(result, object);
                                        }
                                    }
                                });
                            } else {
                                // With the login budget spent the callback gets Error and null
                                // data.
                                if (theCallback!=null) theCallback.onCompleted(RequestResultStatus.Error, null);
                            }
                        }
                    }
                }

                @Override
                public void onStep(String stepResult) {

                }
            });
            session.Run();
        } else {
            if (com.selvorix.components.core.CommonVariables.INSTANCE.getMainContext() !=null) MessageToast.ShowErrorLongToast(LanguageManager.GetLanguageString("CLOUD_NOT_CONFIGURED"));
            if (theCallback!=null) theCallback.onCompleted(RequestResultStatus.Error, LanguageManager.GetLanguageString("CLOUD_REQUEST_USER_NOT_IDENTIFIED"));
        }
    }


    public enum RequestResultStatus { Succesful, Error, AuthError }

    public void Run(){
        try {
            // Runs synchronously before the worker starts; an exception here is caught below and
            // reported with Error.
            BeforeRun();
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        final Object result = doInBackground(new Void[]{null});
                        // doInBackground returns either a cHttpResponse or the exception it
                        // caught, so the type decides the path.
                        if (!(result instanceof Exception)) {
                            Handler mainHandler = new Handler(Looper.getMainLooper());
                            final cHttpResponse response = (cHttpResponse)result;
                            // AfterRun is posted to the main looper, so subclass result handling
                            // and any toasts run on the UI thread.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    AfterRun (response);
                                }
                            });

                        } else {
                            // This error path calls the callback on the worker thread, not the
                            // main thread.
                            if (mRequestCallback != null)
                                mRequestCallback.onFinished(RestfulBase.this, RequestResultStatus.Error, (Exception)result);
                        }
                    } catch (Exception e) {
                        if (com.selvorix.components.core.CommonVariables.INSTANCE.isExtendedLog()) e.printStackTrace();
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(RestfulBase.this, RequestResultStatus.Error, e);
                    }
                }
            };
            thread.start();
        }catch (Exception e)
        {
            if (com.selvorix.components.core.CommonVariables.INSTANCE.isExtendedLog()) e.printStackTrace();
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, e);
        }
    }

    /**
     * Blocking call made on the worker thread by Run; it returns the exception instead of throwing
     * so Run can report it.
     */
    public Object doInBackground(Void... params) {
        try {
            String mMethod = "";
            // Plain concatenation, e.g. server S, service "/login/login" and empty suffix give S +
            // "/login/login".
            String mURL = mSERVER + mSERVICE + mSUFIX;
            Object mBody = SetParams();
            cHttpRequest mRequest= new cHttpRequest();
            switch (mRequestKind) {
                case GET:
                    mMethod = "GET";
                    break;
                case POST:
                    mMethod = "POST";
                    break;
                case PUT:
                    mMethod = "PUT";
                    break;
                case DELETE:
                    mMethod = "DELETE";
                    break;
                default:
                    break;
            }
            // A null body from SetParams is sent as an empty string.
            if (mBody!=null) {
                return mRequest.doRequest(mURL,mMethod, getRequestBody(mBody,mENCAPSULATEDATA),mTOKEN, mAdditionalHeaderParams);
            } else
                return mRequest.doRequest(mURL,mMethod, "",mTOKEN, mAdditionalHeaderParams);
        } catch (Exception e) {
            if (com.selvorix.components.core.CommonVariables.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
            return e;
        }

    }
    /**
     * Decides whether a failed response starts a reauthentication or goes to the callback. The
     * data passed on differs by case: the raw response string for HTTP 500, a cRestError for code
     * 114, the cHttpResponse for other codes, or the JSONException when the body cannot be parsed.
     */
    public void generateErrorPassThrough(cHttpResponse theResponse)
    {
        cRestError theError = null;
        Gson gson = GsonFactory.createGson();
        try {
            // For HTTP 500 only error 100 with code 125 starts a reauthentication; any parse
            // failure here is swallowed and the raw response string is reported.
            if (theResponse.getCode()==HttpURLConnection.HTTP_INTERNAL_ERROR)
            {
                try {
                    JSONObject error = new JSONObject(theResponse.getResponse());
                    JSONObject err = error.getJSONObject("data");
                    theError = gson.fromJson(err.toString(), cRestError.class);
                    if (theError.error==100) {
                        if ((theError.code==125)) {
                            if (LaunchReauthenticate()) return;
                        }
                    }
                } catch (Exception e) {

                }
                if (mRequestCallback!=null) mRequestCallback.onFinished(RestfulBase.this,RequestResultStatus.Error,theResponse.getResponse());
            } else {
                // Unlike the HTTP 500 branch, a parse failure here is thrown to the JSONException
                // handler below.
                JSONObject error = new JSONObject(theResponse.getResponse());
                JSONObject err = error.getJSONObject("data");
                theError = gson.fromJson(err.toString(), cRestError.class);
                if (theError.error == 100) {
                    // Codes 102, 103 and 104 under error 100 start a reauthentication; when the
                    // budget is spent, processing falls through to the checks below.
                    if ((theError.code == 104) || (theError.code == 103) || (theError.code == 102)) {
                        if (LaunchReauthenticate()) return;
                    }
                    if ((theError.code == 114)) {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(RestfulBase.this, RequestResultStatus.Error, theError);
                        return;
                    }
                }
                if (mRequestCallback!=null) mRequestCallback.onFinished(RestfulBase.this,RequestResultStatus.Error,theResponse);
            }

        } catch (JSONException e) {
            // Only prints the stack trace when extended logging is on; the callback is notified
            // either way.
            if (com.selvorix.components.core.CommonVariables.INSTANCE.isExtendedLog()) e.printStackTrace();
            if (mRequestCallback!=null) mRequestCallback.onFinished(RestfulBase.this,RequestResultStatus.Error,e);
        }
    }

    public Object getTAG() {
        return mTAG;
    }

    public void setTAG(Object TAG) {
        this.mTAG = TAG;
    }

    public String getLOGINKIND() {
        return mLOGINKIND;
    }

    public void setLOGINKIND(String LOGINKIND)
    {
        mLOGINKIND = LOGINKIND;
    }

    /**
     * With encapsulate set, a JSONObject {"a":1} becomes {"data":{"a":1}} and a JSONArray is
     * wrapped the same way; any other type gives null. Without encapsulate any value is sent as
     * its toString.
     */
    public String getRequestBody (Object theValue, boolean encapsulate)
    {
        String returnValue = null;
        if (theValue==null) return null;
        if (encapsulate) {
            if (theValue instanceof JSONObject) returnValue = "{\"data\":"+((JSONObject)theValue).toString()+"}";
            if (theValue instanceof JSONArray) returnValue = "{\"data\":"+((JSONArray)theValue).toString()+"}";
        }
        else {
            returnValue = theValue.toString();
        }
        com.selvorix.components.core.CommonVariables.INSTANCE.isExtendedLog();
        return returnValue;
    }

    /**
     * CLOUD stores the session globally; other kinds write "<kind>_SESSIONTOKEN" under the cloud
     * prefix, e.g. kind X uses "X_SESSIONTOKEN".
     */
    public void setSessionToken(String theToken)
    {
        if (CommonFunctions.isEquals("CLOUD",mLOGINKIND)) {
            CommonVariables.SetSessionToken(theToken);
        } else {
            GenericPersistence.INSTANCE.SetConfig(com.selvorix.components.core.CommonVariables.INSTANCE.getCLOUD_PREFIX(), mLOGINKIND + "_SESSIONTOKEN", theToken);
        }
    }

    /**
     * Same split as setSessionToken, with the key suffix "_LOGINTOKEN".
     */
    public void setLoginToken(String theToken)
    {
        if (CommonFunctions.isEquals("CLOUD",mLOGINKIND)) {
            CommonVariables.SetLoginToken(theToken);
        } else {
            GenericPersistence.INSTANCE.SetConfig(com.selvorix.components.core.CommonVariables.INSTANCE.getCLOUD_PREFIX(), mLOGINKIND + "_LOGINTOKEN", theToken);
        }

    }

    /**
     * Returns an empty string for a non-CLOUD kind that has no stored session token.
     */
    public String getSessionToken()
    {
        if (CommonFunctions.isEquals("CLOUD",mLOGINKIND)) {
            return CommonVariables.GetSessionToken();
        } else
            return GenericPersistence.INSTANCE.GetConfig(com.selvorix.components.core.CommonVariables.INSTANCE.getCLOUD_PREFIX(), mLOGINKIND + "_SESSIONTOKEN", "");
    }

    /**
     * Returns an empty string for a non-CLOUD kind that has no stored login token.
     */
    public String getLoginToken()
    {
        if (CommonFunctions.isEquals("CLOUD",mLOGINKIND)) {
            return CommonVariables.GetLoginToken();
        } else
            return GenericPersistence.INSTANCE.GetConfig(com.selvorix.components.core.CommonVariables.INSTANCE.getCLOUD_PREFIX(), mLOGINKIND + "_LOGINTOKEN", "");
    }

    public void setTOKEN(String TOKEN) {
        this.mTOKEN = TOKEN;
    }
}
