/*
 * Loads one page of a company's sub-departments from the setup server's list endpoint with a POST.
 * setParams assembles the paged request body from companyId and page, with a fixed language code
 * and sort. afterRun turns the "data" object of a valid reply into a cSubDepartmentListResponse
 * and delivers it through mRequestCallback. A missing "data" becomes an empty successful result,
 * while a null response or bad JSON becomes Error with a null payload.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cSubDepartmentListRequest;
import com.selvorix.cloud.commons.structs.setup.cSubDepartmentListResponse;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulListSubDepartments extends cRestfulBase {

    /**
     * Each request asks for at most this many sub-departments. Since the field is static and not
     * final, reassigning it alters the paging of all later instances.
     */
    public static int PAGE_SIZE = 1000;

    public String companyId;
    /**
     * The page is counted from zero and is only turned into an offset when setParams is called.
     */
    public int page;

    public cRestfulListSubDepartments(String companyId, int page) {
        this.mRequestKind = RequestKind.POST;
        this.companyId = companyId;
        this.page = page;
        this.mTOKEN = getSessionToken();
        // The token and server are captured at construction, so they reflect the session at the
        // time this object was created.
        this.mSERVER = cCloudServices.getCloudSetupServer();

        this.mSERVICE = "/subDepartment/list";
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        try {
            if((response != null)) {
                if(response.isValid()) {

                    JSONObject jsonObReception = new JSONObject(response.getResponse());

                    // Both a missing key and a JSON-null "data" give success with a default
                    // cSubDepartmentListResponse, so callers can tell an empty page from a failure
                    // only by the status.
                    if (!jsonObReception.isNull("data")) {
                        // getJSONObject throws JSONException when "data" is not an object, and
                        // that becomes an Error callback below.
                        JSONObject jsonOb = jsonObReception.getJSONObject("data");
                        Gson gson = new GsonBuilder().create();
                        cSubDepartmentListResponse subDepartmentListResponse = gson.fromJson(jsonOb.toString(),cSubDepartmentListResponse.class);

                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, subDepartmentListResponse);
                        }
                    } else {
                        // No hay datos
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cSubDepartmentListResponse());
                        }
                    }
                } else {
                    // A reply that fails isValid is routed to the base class's error path without
                    // any parsing.
                    generateErrorPassThrough(response);
                }

            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            // A body that cannot be parsed lands here. Whether it is logged depends on extended
            // logging, but a registered callback is told Error with null in every case.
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
        cSubDepartmentListRequest subDepartmentListRequest = new cSubDepartmentListRequest();
        subDepartmentListRequest.idCompany = this.companyId;
        subDepartmentListRequest.limit = PAGE_SIZE;
        // For example, page 5 gives offset 5000 with a limit of 1000, so records 5000 to 5999 are
        // requested. Any page above 2147483 overflows the int offset.
        subDepartmentListRequest.offset = this.page * PAGE_SIZE;
        subDepartmentListRequest.userIso = "ES-es";
        // The constant language code and the ascending sort on code keep each page request ordered
        // the same way, so successive offsets line up.
        subDepartmentListRequest.addSorting("code", "ASC");

        Gson gson = new GsonBuilder().create();
        // Gson serialises the request to text, and org.json then re-parses it because the return
        // type must be a JSONObject.
        String strRetorno = gson.toJson(subDepartmentListRequest,cSubDepartmentListRequest.class);
        try {
            return new JSONObject(strRetorno);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        // This null return is reached only after the re-parse has thrown and its trace has been
        // printed.
        return null;
    }
}
