/*
 * Sends a void request for an earlier operation to the FactoryPAY server's "/pay/dovoid" service
 * and reports the reply through mRequestCallback. The constructor stores the operation identifiers
 * and the sale amounts, and sets the inherited server, POST, token and Api-Key header settings.
 * setParams builds a DoVoidRequest from every stored field except apiKey and returns it as a
 * JSONObject. afterRun maps a valid reply to DoSaleVoidResponse, the same type the sale request
 * uses, and maps a 403 reply to ErrorResponse.
 */
package com.selvorix.pos.exporters.factorypayComponents.restful;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factorypayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factorypayComponents.structs.DoSaleVoidResponse;
import com.selvorix.pos.exporters.factorypayComponents.structs.DoVoidRequest;
import com.selvorix.pos.exporters.factorypayComponents.structs.ErrorResponse;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulDoVoid extends cRestfulBase {
    /**
     * The request repeats the sale's currency, method and amounts alongside operationId and
     * extraReference. Each field holds one constructor argument until setParams copies it out.
     */
    String terminalId;
    String apiKey;
    String requesterId;
    String operationId;
    String userId;
    String reference;
    String extraReference;
    String currency;
    String paymentMethod;
    double amount;
    double tip;
    double cashBack;


    /**
     * The order is terminal, requester, key, opId, user, ref, extra, curr, method, am, tp, cby.
     * Adjacent arguments of the same type, such as the seven strings or the three doubles, are not
     * checked for order by the compiler.
     */
    public RestfulDoVoid(String terminal,String requester,String key,String opId,String user,String ref,String extra,String curr,String method,double am,double tp,double cby) {
        super();
        CONNECT_TIMEOUT = 15000;
        // The read timeout is 2*60*1000 = 120000, against 15000 to connect.
        READ_TIMEOUT = 2*60*1000;
        terminalId = terminal;
        requesterId = requester;
        apiKey = key;
        userId = user;
        reference = ref;
        currency = curr;
        paymentMethod = method;
        amount = am;
        tip = tp;
        cashBack = cby;
        operationId = opId;
        extraReference = extra;
        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND = "FACTORYPAY";
        // The session token is taken once, here, and kept in mTOKEN for this instance.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/dovoid";
        mSUFFIX = "";
        // Each instance builds its own header map, so the Api-Key passed in belongs to this
        // request only.
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Api-Key", apiKey);
    }

    @Override
    protected JSONObject setParams() {
        JSONObject retorno;

        DoVoidRequest sale = new DoVoidRequest();
        sale.terminalId = terminalId;
        sale.requesterId = requesterId;
        sale.userId = userId;
        sale.reference = reference;
        sale.currency = currency;
        sale.paymentMethod = paymentMethod;
        sale.amount = amount;
        sale.tip = tip;
        // The cashBack field maps onto the request's lowercase cashback.
        sale.cashback = cashBack;
        sale.operationId = operationId;
        sale.extraReference = extraReference;

        // Default Gson drops null strings, so a void without an extraReference simply lacks that
        // key. The doubles are always present, for example "amount":12.5,"tip":0.0,"cashback":0.0.
        String params = new GsonBuilder().create().toJson(sale,DoVoidRequest.class);

        try {
            retorno = new JSONObject(params);
        } catch (JSONException e) {
            // A re-parse failure is turned into a null result rather than an exception.
            retorno = null;
        }
        return retorno;
    }

    @Override
    protected void beforeRun() {

    }

    @Override
    protected void afterRun(cHttpResponse httpResponse) {
        // A null response means there is nothing to parse, so the final branch reports Error with
        // a null payload.
        if (httpResponse!=null) {

            try {
                if (httpResponse.isValid()) {
                    JSONObject myObject = new JSONObject(httpResponse.getResponse());
                    // The payload sits under "data". If that key is missing or is not an object,
                    // getJSONObject throws and the catch below takes over.
                    JSONObject dataObject = myObject.getJSONObject("data");
                    // A void reply is read into DoSaleVoidResponse, the same class the sale
                    // request uses, so handlers can share code for both.
                    DoSaleVoidResponse vr = new GsonBuilder().create().fromJson(dataObject.toString(), DoSaleVoidResponse.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, vr);
                    }
                } else {

                    // 403 carries an ErrorResponse inside "data"
                    if (httpResponse.getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        // For a 403 the same "data" wrapper holds an ErrorResponse, which is
                        // passed to the callback with Error status.
                        JSONObject myObject = new JSONObject(httpResponse.getResponse());
                        JSONObject dataObject = myObject.getJSONObject("data");
                        ErrorResponse er = new GsonBuilder().create().fromJson(dataObject.toString(), ErrorResponse.class);
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, er);
                        }
                    } else {
                        // Any other non-valid reply is handed to the inherited
                        // generateErrorPassThrough instead of the callback.
                        generateErrorPassThrough(httpResponse);
                    }
                }

            } catch (JSONException e) {
                // Unparsable bodies are logged and reported as Error with a null object.
                Log.e(TAG, e.toString());
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }

        } else if (mRequestCallback != null){
            // Reached only when httpResponse is null and a callback exists.
            mRequestCallback.onFinished(this, RequestResultStatus.Error,null);
        }
    }
}
