/*
 * Asks the setup server for one page of a company's products in a POST whose JSON body sets the
 * company, a 250-item window, a language code and ascending order by code. Construction fixes the
 * verb, the token, the server and the endpoint. setParams computes the window from the page field
 * when it runs. afterRun converts the "data" object of a valid reply into a cProductListResponse
 * for mRequestCallback, or reports Error on a null response or a JSON failure.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cProductListRequest;
import com.selvorix.cloud.commons.structs.setup.cProductListResponse;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulListProducts extends cRestfulBase {

    /**
     * Pages here are smaller than the 1000 used for the other setup lists. The field is static and
     * reassignable, so changing it affects every later product request.
     */
    public static int PAGE_SIZE = 250;

    public String companyId;
    /**
     * This is a zero-based page index, read in setParams to compute the offset.
     */
    public int page;

    public cRestfulListProducts(String companyId, int page) {
        this.mRequestKind = RequestKind.POST;
        this.companyId = companyId;
        this.page = page;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();

        this.mSERVICE = "/product/list";
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        try {
            if((response != null)) {
                if(response.isValid()) {

                    JSONObject jsonObReception = new JSONObject(response.getResponse());

                    // An absent or JSON-null "data" is reported as success with an empty,
                    // default-constructed cProductListResponse, so success never carries null.
                    if (!jsonObReception.isNull("data")) {
                        // A non-object "data" makes getJSONObject throw, and the catch below
                        // converts that into an Error result.
                        JSONObject jsonOb = jsonObReception.getJSONObject("data");
                        Gson gson = new GsonBuilder().create();
                        cProductListResponse productListResponse = gson.fromJson(jsonOb.toString(),cProductListResponse.class);

                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, productListResponse);
                        }
                    } else {
                        // No hay datos
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cProductListResponse());
                        }
                    }
                } else {
                    // A reply that fails isValid is passed whole to generateErrorPassThrough, and
                    // nothing is parsed here.
                    generateErrorPassThrough(response);
                }

            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            // Unparseable bodies end here and are logged only with extended logging enabled. The
            // callback, if present, still receives Error with null.
            if(psCommon.INSTANCE.isExtendedLog())
                Log.e(TAG,e.toString());
            if (mRequestCallback != null) {
                mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            }
        }
    }
    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        cProductListRequest productListRequest = new cProductListRequest();
        productListRequest.idCompany = this.companyId;
        productListRequest.limit = PAGE_SIZE;
        // For example, page 3 gives offset 750, which asks for products 750 to 999. With the
        // smaller page size, the int offset overflows only once page exceeds 8589934.
        productListRequest.offset = this.page * PAGE_SIZE;
        productListRequest.userIso = "ES-es";
        // A fixed sort on code keeps the product order the same across page requests, which offset
        // paging relies on.
        productListRequest.addSorting("code", "ASC");

        Gson gson = new GsonBuilder().create();
        // The request object is written by Gson and re-parsed into a JSONObject because setParams
        // must return the org.json type.
        String strRetorno = gson.toJson(productListRequest,cProductListRequest.class);
        try {
            return new JSONObject(strRetorno);
        } catch (JSONException e) {
            // On a re-parse failure the trace is printed and null is returned instead of a request
            // body.
            e.printStackTrace();
        }

        return null;
    }
}
