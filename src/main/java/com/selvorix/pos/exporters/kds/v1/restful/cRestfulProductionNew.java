/*
 * Creates a new production ticket on the kitchen display server with a POST to /ticket/new, whose
 * body is the order serialised to JSON. The constructor stores the order and fixes the target.
 * SetParams serialises the order, logs it under CREATE_NEW_RECEIPT and parses it into a
 * JSONObject, giving null on failure. AfterRun parses the reply as a cResponse and reports
 * Succesful with it only when Code is 200. Other codes, a missing Code, unparsable text or a null
 * response report Error with null, and a response that fails isValid goes to
 * generateErrorPassThrough.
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

public class cRestfulProductionNew extends cRestfulBase {

	/**
	 * Held by reference and read only in SetParams, so edits made before the body is built are
	 * sent.
	 */
	public cProductionOrder productionOrder;

	public cRestfulProductionNew(cProductionOrder order) {
		super();
		
		mRequestKind = RequestKind.POST;
        mSERVER = cKdsCommon.getServerAddress();
        // Unlike the update request, the path is fixed and the ticket is identified only by the
        // body; a null order is accepted here without error.
        mSERVICE = "/ticket/new";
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

	                // The null check stops a missing Code from unboxing null; a reply such as Code
	                // 409 or no Code reports Error with null.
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
        // A null order serialises to the text null; that text is logged and then fails the parse
        // below, so params stays null.
        String jsonString=gson.toJson(productionOrder,cProductionOrder.class);

        psCommon.INSTANCE.isExtendedLog();
        
        // The log entry is written before parsing, so it records the body text even when the parse
        // fails.
        cKdsLog.AddSimpleEntry("CREATE_NEW_RECEIPT",jsonString);
        
        try {
        	params = new JSONObject(jsonString);
        } catch (JSONException e1) {
            // Printed regardless of extended logging, and null is returned as the body.
            e1.printStackTrace();

            params = null;
        }
		
	       
	    return params;
	}

}
