/*
 * Requests one page of a company's customers from the setup server as a POST whose JSON body holds
 * the company, the page window, a language code and a sort order. setParams builds that body from
 * the public companyId and page fields. afterRun turns the reply's "data" object into a
 * cCustomerListResponse for the registered callback. Callers walk the list with one instance per
 * page number, and page 0 maps to offset 0.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cCustomerListRequest;
import com.selvorix.cloud.commons.structs.setup.cCustomerListResponse;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulListCustomers extends cRestfulBase {

    /**
     * This field is static and not final, so assigning it changes the limit and the offset of
     * every later request from this class.
     */
    public static int PAGE_SIZE = 1000;

    public String companyId;
    /**
     * This is a zero-based page index. It is read when setParams runs, so the value at that moment
     * decides the offset, not the value at construction.
     */
    public int page;

    public cRestfulListCustomers(String companyId, int page) {
        this.mRequestKind = RequestKind.POST;
        this.companyId = companyId;
        this.page = page;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();

        this.mSERVICE = "/customer/list";
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        try {
            if((response != null)) {
                if(response.isValid()) {

                    JSONObject jsonObReception = new JSONObject(response.getResponse());

                    // An absent or JSON-null "data" still counts as success and yields a freshly
                    // constructed cCustomerListResponse, so on success the callback gets an
                    // object, never null.
                    if (!jsonObReception.isNull("data")) {
                        // A "data" value that is not an object makes getJSONObject throw
                        // JSONException, which the catch reports as Error.
                        JSONObject jsonOb = jsonObReception.getJSONObject("data");
                        Gson gson = new GsonBuilder().create();
                        cCustomerListResponse customerListResponse = gson.fromJson(jsonOb.toString(),cCustomerListResponse.class);

                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, customerListResponse);
                        }
                    } else {
                        // No hay datos
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cCustomerListResponse());
                        }
                    }
                } else {
                    // A reply that fails isValid is never parsed and is handed to the base class's
                    // error path as it stands.
                    generateErrorPassThrough(response);
                }

            } else {
                if (mRequestCallback != null) {
                    // With no response there is nothing to parse, so Error is reported with a null
                    // payload.
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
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
        cCustomerListRequest customerListRequest = new cCustomerListRequest();
        customerListRequest.idCompany = this.companyId;
        customerListRequest.limit = PAGE_SIZE;
        // For example, page 2 with PAGE_SIZE 1000 gives offset 2000, which asks for records 2000
        // to 2999. The int product overflows once page exceeds 2147483.
        customerListRequest.offset = this.page * PAGE_SIZE;
        customerListRequest.userIso = "ES-es";
        // A fixed ascending sort on code gives the offset paging one stable order across the
        // separate page requests.
        customerListRequest.addSorting("code", "ASC");

        Gson gson = new GsonBuilder().create();
        // Gson writes the request object as a string, which is then re-parsed into an org.json
        // JSONObject because that is the return type required here.
        String strRetorno = gson.toJson(customerListRequest,cCustomerListRequest.class);
        try {
            return new JSONObject(strRetorno);
        } catch (JSONException e) {
            // If re-parsing fails, the stack trace is printed and the method falls through to
            // return null instead of a body.
            e.printStackTrace();
        }

        return null;
    }
}
