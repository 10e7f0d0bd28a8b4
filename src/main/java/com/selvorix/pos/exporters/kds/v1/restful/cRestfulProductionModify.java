/*
 * Updates an existing production ticket on the kitchen display server with a POST to
 * /ticket/update/{Caja}/{Numticket}. The ticket is identified by the path and its full content is
 * sent as the JSON body. The constructor builds the path from the order and keeps the order.
 * SetParams serialises it, logs the JSON under UPDATE_RECEIPT and parses it into the body.
 * AfterRun reports Succesful with the parsed cResponse only for Code 200 and Error with null
 * otherwise. A response that fails isValid goes to generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cProductionOrder;
import com.selvorix.pos.exporters.kds.v1.structs.cResponse;
import com.selvorix.pos.exporters.kds.v1.utils.cKdsLog;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulProductionModify extends cRestfulBase {

	/**
	 * The order is serialised from this field in SetParams, so the body reflects its state at that
	 * time, not at construction.
	 */
	public cProductionOrder productionOrder;

	public cRestfulProductionModify(cProductionOrder order) {
		super();
		
		mRequestKind = RequestKind.POST;
        mSERVER = cKdsCommon.getServerAddress();
        // The order is dereferenced here, so a null order throws at construction. For example,
        // Caja 3 and Numticket 17 give /ticket/update/3/17.
        mSERVICE = "/ticket/update/" + order.Caja + "/" + order.Numticket;
        mSUFIX = "";
		
		productionOrder=order;
	}
	
	@Override
	public void AfterRun(cHttpResponse response) {
	    if (response != null) {
	    	try {
	    		if (response.isValid()==true) {
	    			JSONObject jsonResponse = new JSONObject(response.getResponse());
                    Gson gson=new GsonBuilder().create();
	    		    cResponse kdsResponse = gson.fromJson(jsonResponse.toString(), cResponse.class);

	                // A reply without Code or with a value other than 200, such as 404, reports
	                // Error, and the parsed reply is dropped.
	                if (kdsResponse.Code != null && kdsResponse.Code == 200) {
	                    if (mRequestCallback != null) {
	                        mRequestCallback.onFinished(RequestResultStatus.Succesful,kdsResponse);
	                    }
	                } else {
	                    if (mRequestCallback != null) {
	                        mRequestCallback.onFinished(RequestResultStatus.Error,null);
	                    }
	                }
	    		} else {
	    			generateErrorPassThrough(response);
	    		}
	        } catch (JSONException e) {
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

		JSONObject params = null;

		Gson gson=GsonFactory.createGson();

        // If the field was later set to null, Gson writes the text null, which the parse below
        // rejects, leaving params null.
        String jsonString=gson.toJson(productionOrder,cProductionOrder.class);
        
        // The JSON is logged before it is parsed, so the log keeps the exact text even when
        // parsing fails.
        cKdsLog.AddSimpleEntry("UPDATE_RECEIPT",jsonString);

        psCommon.INSTANCE.isExtendedLog();
        try {
        	params = new JSONObject(jsonString);
        } catch (JSONException e1) {
            // The failure is printed regardless of extended logging, and null is returned as the
            // body.
            e1.printStackTrace();

            params = null;
        }
		
	       
	    return params;
	}

}
