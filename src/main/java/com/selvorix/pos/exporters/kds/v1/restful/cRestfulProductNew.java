/*
 * Creates one product on the kitchen display server with a POST to /product/new, whose body is the
 * product serialised to JSON. The constructor stores the product and fixes the target. SetParams
 * turns the product into a JSONObject, giving null if that fails. AfterRun parses the reply as a
 * cResponse and reports Succesful with it only for Code 200. A different or missing Code,
 * unparsable text or a null response reports Error with null, and a response that fails isValid is
 * handed to generateErrorPassThrough.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cProduct;
import com.selvorix.pos.exporters.kds.v1.structs.cResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulProductNew extends cRestfulBase {

	/**
	 * The product is held by reference and only serialised in SetParams, so changes made to it
	 * before then are included in the body.
	 */
	public cProduct product;

	public cRestfulProductNew(cProduct product) {
		super();
		
		mRequestKind = RequestKind.POST;
        // The address is captured at construction and does not follow later changes in cKdsCommon.
        mSERVER = cKdsCommon.getServerAddress();
        mSERVICE = "/product/new";
        mSUFIX = "";
		
        this.product=product;
	}
	
	@Override
	public void AfterRun(cHttpResponse response) {
	    if (response != null) {
	    	try {
	    		if (response.isValid()==true) {
	    			JSONObject jsonResponse = new JSONObject(response.getResponse());

	    			Gson gson=new GsonBuilder().create();
	    		    cResponse kdsResponse = gson.fromJson(jsonResponse.toString(), cResponse.class);

	                // The null check keeps a reply without Code from unboxing null; such a reply,
	                // like Code 500, reports Error with null.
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
		
		// A null product serialises to the text null, which JSONObject cannot parse, so the method
		// returns null.
		String jsonString=gson.toJson(product,cProduct.class);

	    if (psCommon.INSTANCE.isExtendedLog()) {
	    	jsonString.length();
	    }
        try {
        	params = new JSONObject(jsonString);
        } catch (JSONException e1) {
            // The failure is printed whatever the extended-log setting is, and null replaces the
            // body.
            e1.printStackTrace();

            params = null;
        }
		
	       
	    return params;
	}

}
