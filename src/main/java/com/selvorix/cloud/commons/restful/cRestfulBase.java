/*
 * Sends one REST request to mSERVER + mSERVICE + mSUFFIX and routes the reply or the failure to
 * the subclass and the request callback. The worker's doInBackground builds the body from
 * setParams and sends it through cHttpRequest, or writes multipart data itself for FORMPOST. An
 * exception goes straight to the callback as Error. Subclasses hand error replies to
 * generateErrorPassThrough, which may start launchReauthenticate. That asks reauthenticateSession
 * for a new session, falling back once to reauthenticateLogin for non-CLOUD kinds, and on success
 * the same request runs again with the new mTOKEN. Tokens are stored per login kind, in
 * cCloudCommon for CLOUD and in shared preferences for other kinds.
 */
package com.selvorix.cloud.commons.restful;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pSecureVault;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.cloud.commons.structs.cRestErrorCodeProposal;
import com.selvorix.cloud.commons.sync.cHttpRequest;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Base for cloud REST calls (same shape as components.communications.restful.cloud.RestfulBase):
 * run does beforeRun, sends the request on a new thread, then passes the response to afterRun,
 * on the main thread when mReturnInMainThread is set. Subclasses set mSERVER, mSERVICE and the
 * request kind.
 */
public abstract class cRestfulBase {
    /**
     * FORMPOST does not go through cHttpRequest.doRequest; doInBackground sends it with
     * doFormPost.
     */
    protected RequestKind mRequestKind = RequestKind.POST;
    protected String mSERVER;
    protected String mSERVICE;
    protected String mSUFFIX = "";
    protected RequestCallback mRequestCallback;
    protected String TAG = "cRestfulBase";
    /**
     * Sent as the bearer token; doFormPost leaves out the header when it equals
     * cHttpRequest.EMPTY_TOKEN. A successful reauthentication replaces it with the new session
     * token.
     */
    protected String mTOKEN = "";
    /**
     * When true, a JSONObject or JSONArray body is wrapped as {"data": ...} before sending;
     * FORMPOST's data part ignores it.
     */
    protected boolean mENCAPSULATE_DATA = true;
    // default : CLOUD token shared between services
    protected String mLOGIN_KIND = "CLOUD";
    /**
     * Hold encrypted values: both reauthentication paths pass them through pSecureVault.decrypt
     * before use.
     */
    public String mFULL_REAUTHENTICATE_USERNAME;
    public String mFULL_REAUTHENTICATE_PASSWORD;

    /**
     * Applied as extra headers on both the cHttpRequest path and doFormPost.
     */
    protected Map<String, String> mAdditionalHeaderParams = null;
    // FORMPOST parts: field name -> file path (a value that is no file is sent as a text field)
    protected Map<String, String> mFilename = null;

    /**
     * Defaults come from cHttpRequest; doFormPost passes them straight to HttpURLConnection, which
     * takes milliseconds.
     */
    protected int CONNECT_TIMEOUT = cHttpRequest.CONNECT_TIMEOUT;
    protected int READ_TIMEOUT = cHttpRequest.READ_TIMEOUT;

    /**
     * Affects only where afterRun runs; exceptions from the worker always reach the callback from
     * the worker thread.
     */
    protected boolean mReturnInMainThread = true;
    // A failed connection is reported as ConnectionError by detectCommonErrors
    protected boolean mDetectConnectionIssues = false;
    // Error 100/121 (information does not exist) is an empty answer, not an error
    protected boolean mNoDocumentsFriendly = false;
    /**
     * Read by isHarmlessError: error 100 with code 113 then goes to afterRun as empty data instead
     * of to the callback as Error.
     */
    protected boolean mSUPPRESS_ERROR_100_113_ERROR_TO_GET = false;
    /**
     * The same for code 121, which mNoDocumentsFriendly also enables.
     */
    protected boolean mSUPPRESS_ERROR_100_121_INFORMATION_DOES_NOT_EXISTS = false;
    // Session errors start a token renewal and a second run of the request
    protected boolean mASK_FOR_TOKEN_RENOVATION = true;
    // run calls customRun instead of sending the request
    protected boolean mHasCustomRun = false;

    public cRestfulBase() {

    }

    /**
     * onFinished can be called from the worker thread or from the main thread, so implementations
     * must not assume either.
     */
    public interface RequestCallback {
        void onFinished(Object requester, RequestResultStatus result, Object object);
        void onStep(String stepResult);
    }

    /**
     * On success object is the new token, which launchReauthenticate casts to String; on failure
     * it is the payload of whichever step failed.
     */
    public interface ReauthenticationCallback {
        void onCompleted(RequestResultStatus result, Object object);
    }

    public enum RequestKind { GET, POST, PUT, DELETE, FORMPOST }

    /**
     * In this class ConnectionError comes only from detectCommonErrors.
     */
    public enum RequestResultStatus { Successful, Error, ConnectionError }

    protected abstract void beforeRun();
    protected abstract void afterRun(cHttpResponse result);
    /**
     * Returns the body object; null sends cHttpRequest.EMPTY_BODY, and with encapsulation on only
     * a JSONObject or JSONArray produces a body.
     */
    protected abstract Object setParams();

    public cRestfulBase setRequestCallback(RequestCallback callback) {
        mRequestCallback = callback;
        return this;
    }

    public void setReturnInMainThread(boolean value) {
        mReturnInMainThread = value;
    }

    /**
     * Session reauthentication attempts left for this request; with the default of 1 a request
     * can be rerun only once after a session error.
     */
    protected int NRETRIES = 1;
    /**
     * Full logins left in the current reauthentication; launchReauthenticate resets it to 1 each
     * time it starts one.
     */
    protected int NRETRIES_LOGIN;

    /**
     * Returns false once retries are used up (or renewal is off), so the caller reports the error
     * itself. On success the new session token replaces mTOKEN and the same request runs again.
     */
    public boolean launchReauthenticate() {
        // Example with NRETRIES at 1: the first session error launches a renewal,
        // reauthenticateSession drops the count to 0, and a session error on the rerun returns
        // false.
        if (mASK_FOR_TOKEN_RENOVATION && NRETRIES > 0) {
            NRETRIES_LOGIN = 1;
            reauthenticateSession(new ReauthenticationCallback() {
                @Override
                public void onCompleted(RequestResultStatus result, Object data) {
                    if (result == RequestResultStatus.Successful) {
                        // The rerun starts on the callback's thread, and NRETRIES is not restored,
                        // so later session errors on this object are not retried.
                        mTOKEN = (String) data;
                        run();
                    } else {
                        // A failed renewal reports Error with the renewal's payload, not the
                        // original response.
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(cRestfulBase.this, RequestResultStatus.Error, data);
                    }
                }
            });
            // True means the callback will still be answered, by the rerun or by the failure
            // branch above.
            return true;
        } else {
            return false;
        }
    }

    /**
     * Full login with the stored credentials of this login kind; the callback gets the login
     * token on success. CLOUD keeps no password, so it cannot log in again here.
     */
    public void reauthenticateLogin(final ReauthenticationCallback theCallback) {
        // Counted down before the CLOUD check, so a refused login still uses up the attempt.
        NRETRIES_LOGIN--;
        if (pBasics.isEquals("CLOUD", mLOGIN_KIND)) {
            if (theCallback != null) theCallback.onCompleted(RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_USER_NOT_IDENTIFIED"));
            return;
        }
        String pUser = pSecureVault.decrypt(mFULL_REAUTHENTICATE_USERNAME);
        String pPwd = pSecureVault.decrypt(mFULL_REAUTHENTICATE_PASSWORD);
        // The login request runs under the same login kind as this one.
        cRestfulLogin login = new cRestfulLogin(pUser, pPwd);
        login.setLOGINKIND(mLOGIN_KIND);
        login.setRequestCallback(new RequestCallback() {
            @Override
            public void onFinished(Object requester, RequestResultStatus result, Object object) {
                if (theCallback != null) theCallback.onCompleted(result, object);
            }

            @Override
            public void onStep(String stepResult) {

            }
        });
        // run returns at once; theCallback is answered when the login request finishes.
        login.run();
    }

    /**
     * Asks /login/token for a fresh session using the stored login token. For non-CLOUD kinds a
     * failure falls back once to reauthenticateLogin and then asks for the session again.
     */
    public void reauthenticateSession(final ReauthenticationCallback theCallback) {
        // Decremented before the request is sent, so a retry that re-enters here cannot loop
        // without end.
        NRETRIES--;
        String pUser;
        // The credential sent for a session is the stored login token, not the password.
        String pPass = getLoginToken();
        if (pBasics.isEquals("CLOUD", mLOGIN_KIND)) {
            // CLOUD takes the user from cCloudCommon; other kinds use the stored encrypted user
            // name.
            pUser = cCloudCommon.getLoginEmail();
        } else {
            pUser = pSecureVault.decrypt(mFULL_REAUTHENTICATE_USERNAME);
        }
        // CLOUD needs both a user and a login token. Other kinds always send, even with empty
        // values, so a failure there can fall through to a full login.
        if ((pBasics.isNotNullAndEmpty(pUser) && pBasics.isNotNullAndEmpty(pPass)) || (!pBasics.isEquals("CLOUD", mLOGIN_KIND))) {
            cRestfulSession session = new cRestfulSession(pUser, pPass);
            session.setLOGINKIND(mLOGIN_KIND);
            session.setRequestCallback(new RequestCallback() {
                @Override
                public void onFinished(Object requester, RequestResultStatus result, Object object) {
                    if (result == RequestResultStatus.Successful) {
                        if (theCallback != null) theCallback.onCompleted(result, object);
                    } else if (!pBasics.isEquals("CLOUD", mLOGIN_KIND) && NRETRIES_LOGIN > 0) {
                        // the component's own login, then the session again with the new token
                        reauthenticateLogin(new ReauthenticationCallback() {
                            @Override
                            public void onCompleted(RequestResultStatus result, Object object) {
                                if (result == RequestResultStatus.Successful) {
                                    // Restores the count that the re-entered call takes again, so
                                    // the loop is bounded by NRETRIES_LOGIN: with it at 1,
                                    // reauthenticateLogin drops it to 0, and a second session
                                    // failure ends in Error.
                                    NRETRIES++;
                                    reauthenticateSession(theCallback);
                                } else {
                                    if (theCallback != null) theCallback.onCompleted(result, object);
                                }
                            }
                        });
                    } else {
                        // CLOUD, or a kind with no login left, ends here as Error with the
                        // session's payload.
                        if (theCallback != null) theCallback.onCompleted(RequestResultStatus.Error, object);
                    }
                }

                @Override
                public void onStep(String stepResult) {

                }
            });
            session.run();
        } else {
            // A CLOUD kind with no stored e-mail or login token never sends a request.
            if (theCallback != null) theCallback.onCompleted(RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_USER_NOT_IDENTIFIED"));
        }
    }

    /**
     * Subclasses with mHasCustomRun set do their own work here (and usually call run again once
     * it is cleared).
     */
    public void customRun() {
        // Cleared first, or the run below would call customRun again without end.
        mHasCustomRun = false;
        run();
    }

    /**
     * Exceptions thrown by beforeRun or while starting the thread are reported through the
     * callback on the calling thread. Returns the started worker thread (null when customRun
     * took over or the start failed).
     */
    public Thread run() {
        // customRun runs on the calling thread, and the null return tells the caller this call
        // started no worker.
        if (mHasCustomRun) {
            customRun();
            return null;
        }
        try {
            beforeRun();
            // Each call starts its own thread; concurrent runs of one object share mTOKEN,
            // NRETRIES and the other fields.
            Thread thread = new Thread() {
                @Override
                public void run() {
                    try {
                        // doInBackground returns either a cHttpResponse or the Exception it
                        // caught, never throws, so the type is checked here.
                        final Object result = doInBackground(new Void[]{null});
                        if (!(result instanceof Exception)) {
                            final cHttpResponse response = (cHttpResponse) result;
                            // Only afterRun is moved to the main looper; the error reports below
                            // still come from the worker thread.
                            if (mReturnInMainThread) {
                                new Handler(Looper.getMainLooper()).post(new Runnable() {
                                    @Override
                                    public void run() {
                                        afterRun(response);
                                    }
                                });
                            } else {
                                afterRun(response);
                            }
                        } else {
                            // An exception from doInBackground is the payload here, and afterRun
                            // is not called.
                            if (mRequestCallback != null)
                                mRequestCallback.onFinished(cRestfulBase.this, RequestResultStatus.Error, result);
                        }
                    } catch (Exception e) {
                        // Reached when afterRun throws while running on the worker or the cast
                        // fails; the callback gets Error with that exception.
                        if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(cRestfulBase.this, RequestResultStatus.Error, e);
                    }
                }
            };
            thread.start();
            return thread;
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.Error, e);
        }
        return null;
    }

    public Object doInBackground(Void... params) {
        try {
            String mMethod = "";
            // Joined as plain strings, so the separators must already be inside the parts; a null
            // part becomes the text "null".
            String mURL = mSERVER + mSERVICE + mSUFFIX;
            Object mBody = setParams();
            cHttpRequest mRequest = new cHttpRequest();
            switch (mRequestKind) {
                case GET:
                    mMethod = cHttpRequest.GET;
                    break;
                case POST:
                    mMethod = cHttpRequest.POST;
                    break;
                case PUT:
                    mMethod = cHttpRequest.PUT;
                    break;
                case DELETE:
                    mMethod = cHttpRequest.DELETE;
                    break;
                case FORMPOST:
                    // Returns before any body is built; exceptions from doFormPost are caught
                    // below and returned like the others.
                    return doFormPost(mURL, mBody);
                default:
                    break;
            }
            // A null body is sent as an empty string instead of being passed to getRequestBody.
            String body = (mBody != null) ? getRequestBody(mBody, mENCAPSULATE_DATA) : cHttpRequest.EMPTY_BODY;
            // With encapsulation on and a body that is neither JSONObject nor JSONArray,
            // getRequestBody gives null, and that null is passed on as the body.
            return mRequest.doRequest(mURL, mMethod, body, mTOKEN, mAdditionalHeaderParams, CONNECT_TIMEOUT, READ_TIMEOUT, mDetectConnectionIssues);
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
            return e;
        }
    }

    /**
     * multipart/form-data POST: the params (if any) as field "data", then each mFilename entry,
     * as a file part when its value names an existing file, else as a text field.
     */
    protected cHttpResponse doFormPost(String url, Object params) throws Exception {
        // Built from the current millisecond time, so each request gets a fresh delimiter.
        String boundary = "===" + System.currentTimeMillis() + "===";
        String lineEnd = "\r\n";
        // https URLs go through cHttpRequest.getHttpsConnection; anything else is opened with
        // URL.openConnection and cast to HttpURLConnection.
        HttpURLConnection connection = url.startsWith("https://")
                ? cHttpRequest.getHttpsConnection(new URL(url))
                : (HttpURLConnection) new URL(url).openConnection();
        connection.setRequestMethod(cHttpRequest.POST);
        connection.setDoOutput(true);
        connection.setConnectTimeout(CONNECT_TIMEOUT);
        connection.setReadTimeout(READ_TIMEOUT);
        connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        if (mTOKEN != null && !mTOKEN.equals(cHttpRequest.EMPTY_TOKEN))
            connection.setRequestProperty("Authorization", "Bearer " + mTOKEN);
        if (mAdditionalHeaderParams != null) {
            for (Map.Entry<String, String> header : mAdditionalHeaderParams.entrySet())
                connection.setRequestProperty(header.getKey(), header.getValue());
        }
        // Opening the output stream starts the connection; the whole multipart body is written
        // before any response is read.
        DataOutputStream out = new DataOutputStream(connection.getOutputStream());
        if (params != null) {
            out.writeBytes("--" + boundary + lineEnd);
            out.writeBytes("Content-Disposition: form-data; name=\"data\"" + lineEnd);
            out.writeBytes("Content-Type: application/json; charset=" + cHttpRequest.CHARTER_ENCODING + lineEnd + lineEnd);
            // The data part is never wrapped, whatever mENCAPSULATE_DATA holds; its JSON is
            // encoded with CHARTER_ENCODING.
            out.write(getRequestBody(params, false).getBytes(cHttpRequest.CHARTER_ENCODING));
            out.writeBytes(lineEnd);
        }
        if (mFilename != null) {
            for (Map.Entry<String, String> part : mFilename.entrySet()) {
                String value = part.getValue();
                // A null value gives an empty text field.
                File file = (value != null) ? new File(value) : null;
                out.writeBytes("--" + boundary + lineEnd);
                // A directory or a path that does not exist is sent as its path text.
                if (file != null && file.isFile()) {
                    out.writeBytes("Content-Disposition: form-data; name=\"" + part.getKey() + "\"; filename=\"" + file.getName() + "\"" + lineEnd);
                    out.writeBytes("Content-Type: application/octet-stream" + lineEnd + lineEnd);
                    // Streamed in 8 KiB blocks and closed in finally even when writing fails.
                    InputStream in = new FileInputStream(file);
                    try {
                        byte[] buffer = new byte[8192];
                        int read;
                        while ((read = in.read(buffer)) > 0) out.write(buffer, 0, read);
                    } finally {
                        in.close();
                    }
                } else {
                    out.writeBytes("Content-Disposition: form-data; name=\"" + part.getKey() + "\"" + lineEnd + lineEnd);
                    if (value != null) out.write(value.getBytes(cHttpRequest.CHARTER_ENCODING));
                }
                out.writeBytes(lineEnd);
            }
        }
        // The closing delimiter ends with "--" and is written even when there are no parts.
        out.writeBytes("--" + boundary + "--" + lineEnd);
        out.flush();
        out.close();

        // getResponseCode is read only after the body has been closed.
        cHttpResponse response = new cHttpResponse(connection.getResponseCode());
        // isValid chooses the success or the error stream; a null error stream leaves the response
        // text empty.
        InputStream in = response.isValid() ? connection.getInputStream() : connection.getErrorStream();
        StringBuilder data = new StringBuilder();
        if (in != null) {
            BufferedReader reader = new BufferedReader(new InputStreamReader(in, cHttpRequest.CHARTER_ENCODING));
            String line;
            while ((line = reader.readLine()) != null) data.append(line);
            reader.close();
        }
        response.setResponse(data.toString());
        return response;
    }

    /**
     * With mDetectConnectionIssues set, a request that could not reach the server (code 600) is
     * reported as ConnectionError; returns true when it handled the response that way.
     */
    public boolean detectCommonErrors(cHttpResponse theResponse) {
        // A null response returns false and is left to the caller.
        if (mDetectConnectionIssues && theResponse != null && theResponse.getCode() == 600) {
            if (mRequestCallback != null)
                mRequestCallback.onFinished(this, RequestResultStatus.ConnectionError, theResponse.getResponse());
            return true;
        }
        return false;
    }

    /**
     * Maps error replies to retries or callbacks. Error 100 with code 125 (HTTP 500) or codes
     * 102/103/104 starts reauthentication, and returns without calling back if one is launched.
     * A "no data" error the request declared harmless goes to afterRun as a reply with null data.
     */
    public void generateErrorPassThrough(cHttpResponse theResponse) {
        // With connection detection on, code 600 never reaches the parsing below.
        if (detectCommonErrors(theResponse)) return;
        cRestError theError = null;
        Gson gson = new GsonBuilder().create();
        try {
            // For HTTP 500, parse failures are swallowed and end in an Error with the raw text.
            // For other codes a JSONException reaches the outer catch, which reports the exception
            // itself.
            if (theResponse.getCode() == HttpURLConnection.HTTP_INTERNAL_ERROR) {
                try {
                    JSONObject error = new JSONObject(theResponse.getResponse());
                    JSONObject err = error.getJSONObject("data");
                    theError = gson.fromJson(err.toString(), cRestError.class);
                    if (theError.error == 100) {
                        if (theError.code == 125) {
                            // If no renewal is launched, the flow continues to the harmless check
                            // and then to the Error callback below.
                            if (launchReauthenticate()) return;
                        }
                        if (isHarmlessError(theError)) {
                            passAsEmptyData();
                            return;
                        }
                    }
                } catch (Exception e) {

                }
                // Reached for any 500 reply not handled above, including unparsable bodies; the
                // payload is the response text.
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, theResponse.getResponse());
            } else {
                JSONObject error = new JSONObject(theResponse.getResponse());
                JSONObject err = error.getJSONObject("data");
                theError = gson.fromJson(err.toString(), cRestError.class);
                if (theError.error == 100) {
                    if ((theError.code == 104) || (theError.code == 103) || (theError.code == 102)) {
                        // Example: error 100 code 103 with NRETRIES at 0 skips renewal, is not
                        // harmless, is not 114, and ends as Error with the whole cHttpResponse.
                        if (launchReauthenticate()) return;
                    }
                    if (isHarmlessError(theError)) {
                        passAsEmptyData();
                        return;
                    }
                    // Code 114 goes to the callback as the parsed cRestError instead of the raw
                    // response.
                    if (theError.code == 114) {
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, theError);
                        return;
                    }
                }
                // Unlike the 500 branch, the payload is the cHttpResponse object; parseError
                // accepts either form.
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, theResponse);
            }

        } catch (JSONException e) {
            if (psCommon.INSTANCE.isExtendedLog()) e.printStackTrace();
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, e);
        }
    }

    /**
     * Only codes 113 and 121 can be harmless, each behind its own flag.
     */
    private boolean isHarmlessError(cRestError theError) {
        if (theError.code == 113) return mSUPPRESS_ERROR_100_113_ERROR_TO_GET;
        if (theError.code == 121) return mSUPPRESS_ERROR_100_121_INFORMATION_DOES_NOT_EXISTS || mNoDocumentsFriendly;
        return false;
    }

    private void passAsEmptyData() {
        cHttpResponse empty = new cHttpResponse(HttpURLConnection.HTTP_OK);
        // The synthetic 200 reply carries null data, so afterRun sees a successful answer with
        // nothing in it, on the calling thread rather than necessarily the main one.
        empty.setResponse("{\"data\":null}");
        afterRun(empty);
    }

    /**
     * Must be set before any reauthentication, since it picks the token storage and whether a full
     * login is possible.
     */
    public void setLOGINKIND(String loginKind) {
        mLOGIN_KIND = loginKind;
    }

    // A number the caller attaches to the request, e.g. to tell its answers apart
    protected int mTAG;

    public int getTAG() {
        return mTAG;
    }

    public void setTAG(int value) {
        mTAG = value;
    }

    /**
     * With encapsulate set, only JSONObject and JSONArray are wrapped as {"data": ...}; other
     * types give null. Without it, toString() of the value is sent.
     */
    public String getRequestBody(Object theValue, boolean encapsulate) {
        String returnValue = null;
        // Null in gives null out, whatever encapsulate is.
        if (theValue == null) return null;
        if (encapsulate) {
            // Example: the JSONObject {"id":5} becomes {"data":{"id":5}}.
            if (theValue instanceof JSONObject) returnValue = "{\"data\":" + ((JSONObject) theValue).toString() + "}";
            if (theValue instanceof JSONArray) returnValue = "{\"data\":" + ((JSONArray) theValue).toString() + "}";
        } else {
            returnValue = theValue.toString();
        }
        return returnValue;
    }

    /**
     * Error body of a failed request, {"data":{error,code,message,extra}}; null when it does not
     * parse.
     */
    public static cRestError getError(String response) {
        if (response == null) return null;
        try {
            // Any parse failure, such as a missing data key or a body that is not JSON, gives null
            // instead of an exception.
            JSONObject data = new JSONObject(response).getJSONObject("data");
            return new GsonBuilder().create().fromJson(data.toString(), cRestError.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Error from what a failed request handed its callback: the parsed error, the response or its
     * text; null for anything else.
     */
    public static cRestError parseError(Object data) {
        if (data instanceof cRestError) return (cRestError) data;
        if (data instanceof cHttpResponse) return getError(((cHttpResponse) data).getResponse());
        if (data instanceof String) return getError((String) data);
        return null;
    }

    /**
     * The code the server proposes in an error's extra field ({"proposal":...}); null when it does
     * not parse.
     */
    public static cRestErrorCodeProposal getErrorCodeProposal(String extra) {
        if (extra == null) return null;
        try {
            return new GsonBuilder().create().fromJson(extra, cRestErrorCodeProposal.class);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * All non-CLOUD tokens share the private "CLOUD" preferences file and are kept apart by the
     * login-kind prefix of each key; needs psCommon.INSTANCE.getContext() to return a context.
     */
    private SharedPreferences cloudPreferences() {
        return psCommon.INSTANCE.getContext().getSharedPreferences("CLOUD", Context.MODE_PRIVATE);
    }

    public void setSessionToken(String theToken) {
        if (pBasics.isEquals("CLOUD", mLOGIN_KIND)) {
            cCloudCommon.setSessionToken(theToken);
        } else {
            // Non-CLOUD tokens are stored per login kind, e.g. kind "X" uses key "X_SESSIONTOKEN".
            cloudPreferences().edit().putString(mLOGIN_KIND + "_SESSIONTOKEN", theToken).commit();
        }
    }

    public void setLoginToken(String theToken) {
        if (pBasics.isEquals("CLOUD", mLOGIN_KIND)) {
            cCloudCommon.setLoginToken(theToken);
        } else {
            // commit writes synchronously on the calling thread, and its result is not checked.
            cloudPreferences().edit().putString(mLOGIN_KIND + "_LOGINTOKEN", theToken).commit();
        }
    }

    public String getSessionToken() {
        if (pBasics.isEquals("CLOUD", mLOGIN_KIND)) {
            return cCloudCommon.getSessionToken();
        } else
            return cloudPreferences().getString(mLOGIN_KIND + "_SESSIONTOKEN", "");
    }

    /**
     * An unset non-CLOUD token reads as an empty string; reauthenticateSession still sends it for
     * those kinds.
     */
    public String getLoginToken() {
        if (pBasics.isEquals("CLOUD", mLOGIN_KIND)) {
            return cCloudCommon.getLoginToken();
        } else
            return cloudPreferences().getString(mLOGIN_KIND + "_LOGINTOKEN", "");
    }

    /**
     * Sets the bearer token directly; a successful reauthentication later overwrites it with the
     * new session token.
     */
    public void setTOKEN(String TOKEN) {
        this.mTOKEN = TOKEN;
    }
}
