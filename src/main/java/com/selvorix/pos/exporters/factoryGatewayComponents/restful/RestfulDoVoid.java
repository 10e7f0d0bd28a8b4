package com.selvorix.pos.exporters.factoryGatewayComponents.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.PayCommonVariables;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoSaleVoidResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoVoidRequest;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;
import com.google.gson.GsonBuilder;

import java.net.HttpURLConnection;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class RestfulDoVoid extends cRestfulBase {
    public String terminalId;
    public String requesterId;
    public String operationId;
    public String apiKey;
    public String userId;
    public String reference;
    public String extraReference;
    public String currency;
    public String paymentMethod;
    public double amount;
    public double tip;
    public double cashback;
    public RestfulDoVoid(String Terminal,String Requester,String Key,String Op,String User,String Ref,String ExtraRef,String Cur,String PayMethod,double Amount,double Tip,double Cashback) {
        super();
        CONNECT_TIMEOUT = 15000;
        READ_TIMEOUT = 120000;
        terminalId = Terminal;
        requesterId = Requester;
        apiKey = Key;
        userId = User;
        reference = Ref;
        currency = Cur;
        paymentMethod = PayMethod;
        amount = Amount;
        tip = Tip;
        cashback = Cashback;

        operationId = Op;
        extraReference = ExtraRef;

        mFULL_REAUTHENTICATE_USERNAME = PayCommonVariables.RESTFUL_USER;
        mFULL_REAUTHENTICATE_PASSWORD = PayCommonVariables.RESTFUL_PASSWORD;
        mLOGIN_KIND="FACTORYPAY";

        mTOKEN = getSessionToken();

        mRequestKind = cRestfulBase.RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryPAYServer();
        mSERVICE = "/pay/dovoid";
        mSUFFIX = "";
        mAdditionalHeaderParams =  new HashMap<String,String>();
        mAdditionalHeaderParams.put("Api-Key",apiKey);
    }

    @Override
    public void beforeRun() {


    }

    @Override
    public void afterRun(cHttpResponse httpResponse){
        if (httpResponse!=null) {
            if (!httpResponse.isValid()) {
                if (httpResponse.getCode()==HttpURLConnection.HTTP_FORBIDDEN) {
                    // error de negocio aqu√≠

                    try {
                        JSONObject responseObject = new JSONObject(httpResponse.getResponse());
                        JSONObject dataObject = responseObject.getJSONObject("data");
                        ErrorResponse response = new GsonBuilder().create().fromJson(dataObject.toString(), ErrorResponse.class);
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, response);
                    } catch (JSONException e) {
                        if (psCommon.INSTANCE.isExtendedLog())
                            Log.e(TAG, e.toString());
                        if (mRequestCallback != null)
                            mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                    }


                } else
                    generateErrorPassThrough(httpResponse);
            } else {
                try {
                    JSONObject responseObject = new JSONObject(httpResponse.getResponse());
                    JSONObject dataObject = responseObject.getJSONObject("data");
                    DoSaleVoidResponse response = new GsonBuilder().create().fromJson(dataObject.toString(), DoSaleVoidResponse.class);
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Successful, response);
                } catch (JSONException e) {
                    if (psCommon.INSTANCE.isExtendedLog())
                        Log.e(TAG, e.toString());
                    if (mRequestCallback != null)
                        mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } else
        if (mRequestCallback != null)
            mRequestCallback.onFinished(this, RequestResultStatus.Error, null);

    }

    @Override
    public JSONObject setParams() {

        DoVoidRequest request = new DoVoidRequest();
        request.terminalId=terminalId;
        request.requesterId=requesterId;
        request.userId=userId;
        request.reference=reference;
        request.currency=currency;
        request.paymentMethod=paymentMethod;
        request.amount=amount;
        request.tip=tip;
        request.cashback=cashback;
        request.operationId=operationId;
        request.extraReference=extraReference;
        String jsonResult = new GsonBuilder().create().toJson(request,DoVoidRequest.class);
        try {
            return new JSONObject(jsonResult);
        } catch (JSONException e) {
            return null;
        }
    }
}
