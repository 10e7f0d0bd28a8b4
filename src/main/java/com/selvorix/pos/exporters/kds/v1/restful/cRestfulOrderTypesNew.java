/*
 * Sends one order type to the kitchen display server as a POST to /order-type/new and turns the
 * reply into a callback result. The constructor fixes the request target and stores the order
 * type. SetParams serialises that stored object into the JSON body. AfterRun parses the reply as a
 * cResponse and reports Succesful with it only when its Code is 200; every other outcome reports
 * Error with null, except a response that fails isValid, which goes to generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cOrderType;
import com.selvorix.pos.exporters.kds.v1.structs.cResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulOrderTypesNew extends cRestfulBase {

	/**
	 * SetParams reads this field when it builds the body, so whatever object the field holds at
	 * that moment is what gets sent.
	 */
	public cOrderType orderType;

	public cRestfulOrderTypesNew(cOrderType type) {
		super();
		
		mRequestKind = RequestKind.POST;
        // The server address is read once here, so this instance keeps the address that was
        // current when it was built.
        mSERVER = cKdsCommon.getServerAddress();
        mSERVICE = "/order-type/new";
        mSUFIX = "";
		
        orderType =type;
	}
	
	@Override
	public void AfterRun(cHttpResponse response) {
	    if (response != null) {
	    	try {
	    		if (response.isValid()==true) {
	    			JSONObject jsonResponse = new JSONObject(response.getResponse());

	    			Gson gson=new GsonBuilder().create();
	    		    cResponse kdsResponse = gson.fromJson(jsonResponse.toString(), cResponse.class);

	                // Code is checked for null before the comparison because comparing a missing
	                // boxed value with 200 would unbox null and throw; a reply without Code
	                // therefore lands in the Error branch.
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
		
		// A null orderType serialises to the text null, which JSONObject rejects, so the catch
		// below leaves params null.
		String jsonString=gson.toJson(orderType,cOrderType.class);

	    
        try {
        	params = new JSONObject(jsonString);
        } catch (JSONException e1) {
            e1.printStackTrace();

            params = null;
        }
		
	       
	    return params;
	}

}
