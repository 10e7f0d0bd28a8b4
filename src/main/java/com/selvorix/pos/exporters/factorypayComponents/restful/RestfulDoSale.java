/*
 * Sends a sale request to the FactoryPAY server's "/pay/dosale" service and passes the reply to
 * mRequestCallback. The constructor copies the caller's sale values into fields and sets the
 * inherited connection settings, the session token and the Api-Key header. setParams serialises
 * those fields through a DoSaleRequest into a JSONObject. afterRun turns the "data" object of the
 * reply into a DoSaleVoidResponse on success or an ErrorResponse on a 403, and reports other
 * failures with a null payload.
 */
package com.selvorix.pos.exporters.factorypayComponents.restful;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factorypayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factorypayComponents.structs.DoSaleRequest;
import com.selvorix.pos.exporters.factorypayComponents.structs.DoSaleVoidResponse;
import com.selvorix.pos.exporters.factorypayComponents.structs.ErrorResponse;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulDoSale extends cRestfulBase {
    /**
     * The constructor writes these fields and setParams reads them. apiKey is kept out of the body
     * and only feeds the header.
     */
    String terminalId;
    String apiKey;
    String requesterId;
    String userId;
    String reference;
    String currency;
    String paymentMethod;
    double amount;
    double tip;
    double cashBack;

    /**
     * Arguments run terminal, requester, key, user, ref, curr, method, then the three amounts.
     * Swapping am, tp and cby compiles silently because all three are doubles.
     */
    public RestfulDoSale(String terminal,String requester,String key,String user,String ref,String curr,String method,double am,double tp,double cby) {
        super();
        CONNECT_TIMEOUT = 15000;
        // Reads may wait 2*60*1000 = 120000, eight times the 15000 allowed to connect.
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
        // The amounts are stored as doubles exactly as given; no rounding or sign check happens
        // here.
        cashBack = cby;

        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND = "FACTORYPAY";
        // The token is read once at construction into mTOKEN.
        mTOKEN = getSessionToken();
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/dosale";
        mSUFFIX = "";
        // A new map per instance keeps this request's Api-Key separate from other requests.
        mAdditionalHeaderParams = new HashMap<>();
        mAdditionalHeaderParams.put("Api-Key", apiKey);
    }

    @Override
    protected JSONObject setParams() {
        JSONObject retorno;

        DoSaleRequest sale = new DoSaleRequest();
        sale.terminalId = terminalId;
        sale.requesterId = requesterId;
        sale.userId = userId;
        sale.reference = reference;
        sale.currency = currency;
        sale.paymentMethod = paymentMethod;
        sale.amount = amount;
        sale.tip = tip;
        // The field is named cashBack here but cashback in DoSaleRequest.
        sale.cashback = cashBack;

        // Primitive doubles are never null, so all three amounts are always written. For example,
        // am 12.5, tp 0 and cby 0 give "amount":12.5,"tip":0.0,"cashback":0.0. Null string fields
        // such as currency are omitted by the default Gson settings.
        String params = new GsonBuilder().create().toJson(sale,DoSaleRequest.class);

        try {
            retorno = new JSONObject(params);
        } catch (JSONException e) {
            // Returns null rather than throwing if Gson's output cannot be re-parsed.
            retorno = null;
        }
        return retorno;
    }

    @Override
    protected void beforeRun() {

    }

    @Override
    protected void afterRun(cHttpResponse httpResponse) {
        // A null response skips parsing and is reported as Error with a null payload by the final
        // branch.
        if (httpResponse!=null) {

            try {
                if (httpResponse.isValid()) {
                    JSONObject myObject = new JSONObject(httpResponse.getResponse());
                    // getJSONObject throws JSONException if "data" is absent or not an object, so
                    // a reply without it reaches the catch rather than the callback.
                    JSONObject dataObject = myObject.getJSONObject("data");
                    DoSaleVoidResponse vr = new GsonBuilder().create().fromJson(dataObject.toString(), DoSaleVoidResponse.class);
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, vr);
                    }
                } else {

                    // 403 carries an ErrorResponse inside "data"
                    if (httpResponse.getCode() == HttpURLConnection.HTTP_FORBIDDEN) {
                        // A 403 reply carries its details in the same "data" wrapper as a success,
                        // so it is unwrapped the same way.
                        JSONObject myObject = new JSONObject(httpResponse.getResponse());
                        JSONObject dataObject = myObject.getJSONObject("data");
                        ErrorResponse er = new GsonBuilder().create().fromJson(dataObject.toString(), ErrorResponse.class);
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, er);
                        }
                    } else {
                        // Statuses other than 403 go to the inherited generateErrorPassThrough;
                        // this method does not call the callback for them.
                        generateErrorPassThrough(httpResponse);
                    }
                }

            } catch (JSONException e) {
                // The exception is only logged. The callback still gets an Error status, with null
                // instead of a response object.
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
