/*
 * Fetches a terminal's API key from the FactoryPAY server's "/pay/getapikeyintegrator" service and
 * passes the reply to mRequestCallback. Unlike the other requests, it takes only a terminal
 * identifier. The Api-Key header value comes from pSecureVault.decrypt at construction, and
 * setParams adds a user and password decrypted the same way to the body. afterRun maps the reply's
 * "data" object into a GetTerminalApiKeyResponse on success, an ErrorResponse on a 403, or a
 * null-payload error otherwise.
 */
package com.selvorix.pos.exporters.factorypayComponents.restful;

import android.util.Log;

import com.selvorix.base.common.pSecureVault;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factorypayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factorypayComponents.structs.ErrorResponse;
import com.selvorix.pos.exporters.factorypayComponents.structs.GetTerminalApiKeyRequest;
import com.selvorix.pos.exporters.factorypayComponents.structs.GetTerminalApiKeyResponse;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulGetTerminalApiKey extends cRestfulBase {
    /**
     * The only caller-supplied value, copied into the request body by setParams.
     */
    String terminalId;
    /**
     * No Api-Key argument is taken here; the header is filled from pSecureVault further down.
     */
    public RestfulGetTerminalApiKey(String terminal) {
        super();
        CONNECT_TIMEOUT = 15000;
        // Both timeouts are 15000, so a read here is given one eighth of the 120000 used by the
        // payment requests.
        READ_TIMEOUT = 15000;
        terminalId = terminal;
        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND = "FACTORYPAY";
        // The session token is read once at construction and kept in mTOKEN.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/getapikeyintegrator";
        mSUFFIX = "";
        // A fresh map per instance, filled with a single Api-Key entry.
        mAdditionalHeaderParams = new HashMap  <>();
        // the integrator's own key, stored encrypted
        mAdditionalHeaderParams.put("Api-Key", pSecureVault.decrypt("K3JtTzFSgZO1YOh1JPEjRbDyTfK0IoRVH8XpZDWvZTMMFpehLVtODQK1Xn32H4MkOSEFXiS3If8NMw1No2lEdNh6XDvmxrKiCEC6yRaxNEPsKaUMPuk9D7D0CPcqGdFRS1NuRQDeLEVJLJjlVPp="));
    }

    @Override
    protected JSONObject setParams() {
        JSONObject retorno;

        GetTerminalApiKeyRequest sale = new GetTerminalApiKeyRequest();
        sale.terminalId = terminalId;
        // The user and password are decrypted each time setParams runs and are not kept in fields.
        sale.user = pSecureVault.decrypt("dUx6TzJvYUt1UGp2ZmdKUVZiTUx0ZkxOaVpLaEFFekxlSzRqU2UyN3Z6QXdZSEliaWZqUW54dklGS2s9Cg==");
        sale.password = pSecureVault.decrypt("OGKwADtFenZ7LVt3FMe7IXkdYmzeX163HtCtS4QhR5W1V921Fw==");

        // Default Gson settings leave out null fields, so a null terminalId or a null decrypt
        // result would be missing from the body rather than sent as null.
        String params = new GsonBuilder().create().toJson(sale,GetTerminalApiKeyRequest.class);

        try {
            retorno = new JSONObject(params);
        } catch (JSONException e) {
            // A re-parse failure gives null instead of an exception.
            retorno = null;
        }
        return retorno;
    }

    @Override
    protected void beforeRun() {

    }

    @Override
    protected void afterRun(cHttpResponse httpResponse) {
        // A null response falls through to the final branch, which reports Error with a null
        // payload.
        if (httpResponse!=null) {

            try {
                if (httpResponse.isValid()) {
                    JSONObject myObject = new JSONObject(httpResponse.getResponse());
                    // The key data sits under "data". getJSONObject throws if it is missing or not
                    // an object, and the catch below handles that.
                    JSONObject dataObject = myObject.getJSONObject("data");
                    GetTerminalApiKeyResponse response = new GsonBuilder().create().fromJson(dataObject.toString(), GetTerminalApiKeyResponse.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, response);
                    }
                } else {

                    // 403 carries an ErrorResponse inside "data"
                    if (httpResponse.getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        // On 403 the "data" object is read as an ErrorResponse and reported with
                        // Error status.
                        JSONObject myObject = new JSONObject(httpResponse.getResponse());
                        JSONObject dataObject = myObject.getJSONObject("data");
                        ErrorResponse er = new GsonBuilder().create().fromJson(dataObject.toString(), ErrorResponse.class);
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, er);
                        }
                    } else {
                        // Every other non-valid status is handed to the inherited
                        // generateErrorPassThrough.
                        generateErrorPassThrough(httpResponse);
                    }
                }

            } catch (JSONException e) {
                // Bad JSON is logged and reported as Error with a null payload.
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
