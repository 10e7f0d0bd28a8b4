/*
 * Fetches the production orders of one ticket with a GET to /ticket/{Caja}/{Numticket}. SetParams
 * writes the request path to cKdsLog and supplies no body. AfterRun expects a JSON array and maps
 * it to cProductionOrder[]. It logs the first order, or notes an empty or null result, and then
 * reports Succesful with the whole array. A null response or text that is not an array reports
 * Error with null, and a response that fails isValid goes to generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cProductionOrder;
import com.selvorix.pos.exporters.kds.v1.utils.cKdsLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulProductionGet extends cRestfulBase {
    
    
    public cRestfulProductionGet(String Caja,String Numticket) {
        mRequestKind = RequestKind.GET;
        mSERVER = cKdsCommon.getServerAddress();
        // The two arguments are joined into the path as given, without encoding. For example, Caja
        // "1" and Numticket "42" give /ticket/1/42, and a null argument becomes the text null in
        // the path.
        mSERVICE = "/ticket/" + Caja + "/" + Numticket;
        mSUFIX = "";
    }

    @Override
    public void AfterRun(cHttpResponse response) {
        if (response != null) {
            try {
                if (response.isValid()==true) {
                    // The body must be a JSON array; a JSON object or plain text throws here and
                    // reports Error with null.
                    JSONArray jsonResponse = new JSONArray(response.getResponse());
                    Gson gson=new GsonBuilder().create();
                    cProductionOrder[] receipts=gson.fromJson(jsonResponse.toString(),cProductionOrder[].class);
                    
                    if (receipts!=null) {
                        
                        // Only the first order is written to the log, so replies with several
                        // orders are logged in part; an empty array is logged as Empty array.
                        if (receipts.length>0) {
                            cKdsLog.AddSimpleEntry("GET_RECEIPT_RESPONSE",gson.toJson(receipts[0],cProductionOrder.class));
                        } else {
                            cKdsLog.AddSimpleEntry("GET_RECEIPT_RESPONSE","Empty array");
                        }
                        
                    } else
                        cKdsLog.AddSimpleEntry("GET_RECEIPT_RESPONSE","Null response");
                    
                    
                    // Success is reported whatever the array holds, so callers receive an empty or
                    // null array with the Succesful status too.
                    if (mRequestCallback != null) {
                        mRequestCallback.onFinished(RequestResultStatus.Succesful,receipts);
                    }
                    
                    
                } else {
                    generateErrorPassThrough(response);
                }
            } catch (JSONException e) {
                // The parse error is logged only under extended logging, but the caller is always
                // told Error.
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, e.toString());
                }
                
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(RequestResultStatus.Error,null);
                }
            }
        } else {
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(RequestResultStatus.Error,null);
            }
        }
    }

    @Override
    public void BeforeRun() {
        setTOKEN(null);
    }

    @Override
    public JSONObject SetParams() {
        // Records the request path under GET_RECEIPT_REQUEST, for example /ticket/1/42, and
        // returns null so there are no parameters.
        cKdsLog.AddSimpleEntry("GET_RECEIPT_REQUEST",mSERVICE);
        return null;
    }

}
