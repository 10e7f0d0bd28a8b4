/*
 * Downloads one page of a company's department groups through a POST to the setup server's list
 * endpoint. The constructor fixes the verb, token, server and path. setParams later derives the
 * paged, sorted request body from companyId and page. afterRun decodes the "data" object of a
 * valid reply into a cDepartmentGroupListResponse and reports it to mRequestCallback. Missing
 * responses and unparseable bodies are reported as Error with a null payload.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDepartmentGroupListRequest;
import com.selvorix.cloud.commons.structs.setup.cDepartmentGroupListResponse;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulListDepartmentGroups extends cRestfulBase {

    /**
     * This value is shared across instances and can be reassigned, which would change the window
     * size of every request built afterwards.
     */
    public static int PAGE_SIZE = 1000;

    public String companyId;
    /**
     * The page number is counted from zero and multiplied by PAGE_SIZE in setParams to form the
     * offset.
     */
    public int page;

    public cRestfulListDepartmentGroups(String companyId, int page) {
        this.mRequestKind = RequestKind.POST;
        this.companyId = companyId;
        this.page = page;
        this.mTOKEN = getSessionToken();
        // Both the token and the server address are captured once here and are not refreshed if
        // the session changes before the request runs.
        this.mSERVER = cCloudServices.getCloudSetupServer();

        this.mSERVICE = "/departmentGroup/list";
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        try {
            if((response != null)) {
                if(response.isValid()) {

                    JSONObject jsonObReception = new JSONObject(response.getResponse());

                    // When "data" is missing or JSON null, success is still reported, with an
                    // empty cDepartmentGroupListResponse built by its default constructor, so that
                    // case is never distinguished from a real empty page.
                    if (!jsonObReception.isNull("data")) {
                        JSONObject jsonOb = jsonObReception.getJSONObject("data");
                        // This Gson step converts the org.json value back to text before mapping
                        // it onto the response class.
                        Gson gson = new GsonBuilder().create();
                        cDepartmentGroupListResponse departmentGroupListResponse = gson.fromJson(jsonOb.toString(),cDepartmentGroupListResponse.class);

                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, departmentGroupListResponse);
                        }
                    } else {
                        // No hay datos
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cDepartmentGroupListResponse());
                        }
                    }
                } else {
                    // Replies that fail isValid bypass all JSON handling and go to
                    // generateErrorPassThrough.
                    generateErrorPassThrough(response);
                }

            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            // Malformed JSON, or a "data" value that is not an object, ends here. The log line
            // appears only with extended logging on, while the Error callback always fires when a
            // callback is set.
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
        cDepartmentGroupListRequest departmentGroupListRequest = new cDepartmentGroupListRequest();
        departmentGroupListRequest.idCompany = this.companyId;
        departmentGroupListRequest.limit = PAGE_SIZE;
        // For example, page 0 gives offset 0 and page 3 gives offset 3000, each requesting up to
        // 1000 groups. Pages above 2147483 overflow the int offset.
        departmentGroupListRequest.offset = this.page*PAGE_SIZE;
        departmentGroupListRequest.userIso = "ES-es";
        // The language code is fixed, and ordering by code ascending keeps pages from consecutive
        // requests in one consistent sequence.
        departmentGroupListRequest.addSorting("code", "ASC");

        Gson gson = new GsonBuilder().create();
        // The request is serialised by Gson and then re-read as a JSONObject, the type this
        // override must return.
        String strRetorno = gson.toJson(departmentGroupListRequest,cDepartmentGroupListRequest.class);
        try {
            return new JSONObject(strRetorno);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This null is reached only when the Gson output cannot be re-parsed as a JSONObject.
        return null;
    }


}
