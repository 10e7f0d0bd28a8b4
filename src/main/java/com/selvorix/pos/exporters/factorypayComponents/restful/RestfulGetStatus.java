/*
 * Asks the FactoryPAY server's "/pay/getstatus" service for the status of a terminal and hands the
 * result to mRequestCallback. The constructor stores the terminal and requester identifiers and
 * sets the inherited server, POST method, session token and Api-Key header. setParams sends just
 * those two identifiers, built through GetStatusRequest. afterRun converts the reply's "data"
 * object into a GetStatusResponse, an ErrorResponse on 403, or a null-payload error.
 */
package com.selvorix.pos.exporters.factorypayComponents.restful;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factorypayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factorypayComponents.structs.ErrorResponse;
import com.selvorix.pos.exporters.factorypayComponents.structs.GetStatusRequest;
import com.selvorix.pos.exporters.factorypayComponents.structs.GetStatusResponse;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulGetStatus extends cRestfulBase {
    /**
     * Only terminalId and requesterId reach the body. apiKey is used solely to fill the header in
     * the constructor.
     */
    String terminalId;
    String apiKey;
    String requesterId;
    /**
     * Argument order is terminal, requester, key, so the requester identifier comes before the API
     * key.
     */
    public RestfulGetStatus(String terminal,String requester,String key) {
        super();
        CONNECT_TIMEOUT = 15000;
        // Read timeout 2*60*1000 = 120000 versus 15000 to connect.
        READ_TIMEOUT = 2*60*1000;
        terminalId = terminal;
        requesterId = requester;
        apiKey = key;
        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND = "FACTORYPAY";
        // The token is captured once into mTOKEN when the object is built.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/getstatus";
        mSUFFIX = "";
        // A new map per instance keeps each request's Api-Key separate.
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Api-Key", apiKey);
    }

    @Override
    protected JSONObject setParams() {
        JSONObject retorno;

        GetStatusRequest sale = new GetStatusRequest();
        sale.terminalId = terminalId;
        sale.requesterId = requesterId;

        // With default Gson settings a null terminalId or requesterId is omitted from the JSON, so
        // the body can be {} if both are null. It is re-parsed because setParams returns a
        // JSONObject.
        String params = new GsonBuilder().create().toJson(sale,GetStatusRequest.class);

        try {
            retorno = new JSONObject(params);
        } catch (JSONException e) {
            // Returns null on a parse failure instead of throwing.
            retorno = null;
        }
        return retorno;
    }

    @Override
    protected void beforeRun() {

    }

    @Override
    protected void afterRun(cHttpResponse httpResponse) {
        // No response means an Error with a null payload from the last branch.
        if (httpResponse!=null) {

            try {
                if (httpResponse.isValid()) {
                    JSONObject myObject = new JSONObject(httpResponse.getResponse());
                    // getJSONObject throws JSONException when "data" is missing or not an object,
                    // which routes the reply to the catch block.
                    JSONObject dataObject = myObject.getJSONObject("data");
                    GetStatusResponse gsr = new GsonBuilder().create().fromJson(dataObject.toString(), GetStatusResponse.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, gsr);
                    }
                } else {

                    // 403 carries an ErrorResponse inside "data"
                    if (httpResponse.getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        // A 403 puts an ErrorResponse in the same "data" wrapper as a success, and
                        // it is reported as Error.
                        JSONObject myObject = new JSONObject(httpResponse.getResponse());
                        JSONObject dataObject = myObject.getJSONObject("data");
                        ErrorResponse er = new GsonBuilder().create().fromJson(dataObject.toString(), ErrorResponse.class);
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, er);
                        }
                    } else {
                        // Other failing statuses are left to the inherited
                        // generateErrorPassThrough.
                        generateErrorPassThrough(httpResponse);
                    }
                }

            } catch (JSONException e) {
                // Malformed replies are logged and reported as Error with null, so callers must
                // check the payload before casting it.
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
