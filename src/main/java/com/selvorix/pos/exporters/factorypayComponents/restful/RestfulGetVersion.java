/*
 * Requests version information for a terminal from the FactoryPAY server's "/pay/getversion"
 * service and passes the reply to mRequestCallback. The constructor stores the terminal and
 * requester identifiers and sets the inherited server, POST method, session token and Api-Key
 * header. setParams sends those two identifiers through a GetVersionRequest. afterRun unwraps the
 * reply's "data" object into a GetVersionResponse, an ErrorResponse on a 403, or a null-payload
 * error.
 */
package com.selvorix.pos.exporters.factorypayComponents.restful;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factorypayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factorypayComponents.structs.ErrorResponse;
import com.selvorix.pos.exporters.factorypayComponents.structs.GetVersionRequest;
import com.selvorix.pos.exporters.factorypayComponents.structs.GetVersionResponse;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulGetVersion extends cRestfulBase {
    /**
     * terminalId and requesterId go into the body. apiKey only fills the header set in the
     * constructor.
     */
    String terminalId;
    String apiKey;
    String requesterId;

    /**
     * Arguments come in the order terminal, requester, key; the requester identifier precedes the
     * API key.
     */
    public RestfulGetVersion(String terminal,String requester,String key) {
        super();
        CONNECT_TIMEOUT = 15000;
        // Read timeout 2*60*1000 = 120000; connect timeout 15000.
        READ_TIMEOUT = 2*60*1000;
        terminalId = terminal;
        requesterId = requester;
        apiKey = key;
        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND = "FACTORYPAY";
        // mTOKEN holds the session token as it was when this object was built.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/getversion";
        mSUFFIX = "";
        // A separate map per instance, so the Api-Key given here applies to this request alone.
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Api-Key", apiKey);
    }

    @Override
    protected JSONObject setParams() {
        JSONObject retorno;

        GetVersionRequest sale = new GetVersionRequest();
        sale.terminalId = terminalId;
        sale.requesterId = requesterId;

        // Null identifiers are omitted by the default Gson settings; with both set, the body looks
        // like {"terminalId":...,"requesterId":...}.
        String params = new GsonBuilder().create().toJson(sale,GetVersionRequest.class);

        try {
            retorno = new JSONObject(params);
        } catch (JSONException e) {
            // A failed re-parse yields null rather than throwing.
            retorno = null;
        }
        return retorno;
    }

    @Override
    protected void beforeRun() {

    }

    @Override
    protected void afterRun(cHttpResponse httpResponse) {
        // A missing response is reported as Error with a null payload by the last branch.
        if (httpResponse!=null) {

            try {
                if (httpResponse.isValid()) {
                    JSONObject myObject = new JSONObject(httpResponse.getResponse());
                    // If "data" is absent or is not an object, getJSONObject throws and the catch
                    // block reports the error.
                    JSONObject dataObject = myObject.getJSONObject("data");
                    GetVersionResponse gv = new GsonBuilder().create().fromJson(dataObject.toString(), GetVersionResponse.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, gv);
                    }
                } else {

                    // 403 carries an ErrorResponse inside "data"
                    if (httpResponse.getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        // A 403 reply's "data" object is read as an ErrorResponse and delivered
                        // with Error status.
                        JSONObject myObject = new JSONObject(httpResponse.getResponse());
                        JSONObject dataObject = myObject.getJSONObject("data");
                        ErrorResponse er = new GsonBuilder().create().fromJson(dataObject.toString(), ErrorResponse.class);
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, er);
                        }
                    } else {
                        // Non-403 failures are passed to the inherited generateErrorPassThrough,
                        // not reported here.
                        generateErrorPassThrough(httpResponse);
                    }
                }

            } catch (JSONException e) {
                // Parse failures are logged, and the callback gets Error with null instead of a
                // GetVersionResponse.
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
