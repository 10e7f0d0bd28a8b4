/*
 * Sends a reprint request for an earlier payment operation to the FactoryPAY server and reports
 * the outcome through the base class's mRequestCallback. The constructor stores the caller's
 * identifiers and configures the inherited request settings: server, "/pay/doreprint" path, POST,
 * session token and Api-Key header. setParams turns the stored fields into a DoReprintRequest JSON
 * object. afterRun unwraps the reply's "data" object into a DoReprintResponse or an ErrorResponse,
 * or reports an error with a null payload.
 */
package com.selvorix.pos.exporters.factorypayComponents.restful;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factorypayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factorypayComponents.structs.DoReprintRequest;
import com.selvorix.pos.exporters.factorypayComponents.structs.DoReprintResponse;
import com.selvorix.pos.exporters.factorypayComponents.structs.ErrorResponse;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulDoReprint extends cRestfulBase {
    /**
     * These package-private fields hold the constructor's arguments until setParams reads them.
     * apiKey is not copied into the body; it travels in the Api-Key header instead.
     */
    String terminalId;
    String apiKey;
    String requesterId;
    String operationId;
    String userId;
    String reference;
    String extraReference;

    /**
     * The parameter order differs from the field order: key comes third and opId fourth, so a call
     * looks like new RestfulDoReprint(terminal, requester, key, opId, user, ref, extra).
     */
    public RestfulDoReprint(String terminal,String requester,String key,String opId,String user,String ref,String extra) {
        super();
        CONNECT_TIMEOUT = 15000;
        // The read timeout is 2*60*1000 = 120000, eight times the 15000 connect timeout.
        READ_TIMEOUT = 2*60*1000;
        terminalId = terminal;
        requesterId = requester;
        apiKey = key;
        userId = user;
        operationId = opId;
        reference = ref;
        extraReference = extra;
        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND = "FACTORYPAY";
        // The session token is captured once, when the object is built, and stored in mTOKEN.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/doreprint";
        mSUFFIX = "";
        // Each instance gets its own header map, so one request's Api-Key never ends up on
        // another.
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Api-Key", apiKey);
    }

    @Override
    protected JSONObject setParams() {
        JSONObject retorno;

        DoReprintRequest rr = new DoReprintRequest();
        rr.terminalId = terminalId;
        rr.requesterId = requesterId;
        rr.userId = userId;
        rr.operationId = operationId;
        rr.reference = reference;
        rr.extraReference = extraReference;

        // A GsonBuilder with default settings omits null fields, so a null extraReference is left
        // out of the JSON rather than sent as null. The string is then re-parsed because setParams
        // must return a JSONObject.
        String params = new GsonBuilder().create().toJson(rr,DoReprintRequest.class);

        try {
            retorno = new JSONObject(params);
        } catch (JSONException e) {
            // A parse failure returns null instead of throwing.
            retorno = null;
        }
        return retorno;
    }

    @Override
    protected void beforeRun() {

    }

    @Override
    protected void afterRun(cHttpResponse httpResponse) {
        // When there is no response at all, control falls to the last branch and an Error with a
        // null payload is reported.
        if (httpResponse!=null) {

            try {
                if (httpResponse.isValid()) {
                    // Only the "data" member is mapped. getJSONObject throws JSONException if it
                    // is missing or is not an object, which sends control to the catch below.
                    JSONObject myObject = new JSONObject(httpResponse.getResponse());
                    JSONObject dataObject = myObject.getJSONObject("data");
                    DoReprintResponse vr = new GsonBuilder().create().fromJson(dataObject.toString(), DoReprintResponse.class);
                    // With no callback registered, the parsed result is dropped.
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, vr);
                    }
                } else {

                    // 403 carries an ErrorResponse inside "data"
                    if (httpResponse.getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        // Same unwrap as the success path, but into ErrorResponse and reported as
                        // Error.
                        JSONObject myObject = new JSONObject(httpResponse.getResponse());
                        JSONObject dataObject = myObject.getJSONObject("data");
                        ErrorResponse er = new GsonBuilder().create().fromJson(dataObject.toString(), ErrorResponse.class);
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, er);
                        }
                    } else {
                        // Statuses other than 403 are handed to the base class's
                        // generateErrorPassThrough and are not reported from here.
                        generateErrorPassThrough(httpResponse);
                    }
                }

            } catch (JSONException e) {
                // Bad JSON or a missing "data" member ends here, so the callback must accept a
                // null result with Error status.
                Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }

        } else if (mRequestCallback != null){
            mRequestCallback.onFinished(this, RequestResultStatus.Error,null);
        }
    }
}
