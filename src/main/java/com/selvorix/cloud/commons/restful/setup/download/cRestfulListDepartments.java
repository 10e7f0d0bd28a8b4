/*
 * Retrieves a single page of a company's departments from the setup server with a POST request.
 * The body is produced in setParams by serialising a cDepartmentListRequest that holds the company
 * id, a limit and offset derived from page, a fixed language code and an ascending sort on code.
 * afterRun parses the reply's "data" object into a cDepartmentListResponse and passes it to the
 * callback. It reports Error only when there is no response or JSON parsing fails.
 */
package com.selvorix.cloud.commons.restful.setup.download;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.setup.cDepartmentListRequest;
import com.selvorix.cloud.commons.structs.setup.cDepartmentListResponse;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulListDepartments extends cRestfulBase {

    /**
     * This is the limit sent with each request. Because it is a mutable static, a change affects
     * all instances built or sent after it.
     */
    public static int PAGE_SIZE = 1000;

    public String companyId;
    /**
     * Page numbers start at 0, and the offset for a page is page times PAGE_SIZE.
     */
    public int page;

    public cRestfulListDepartments(String companyId, int page) {
        this.mRequestKind = RequestKind.POST;
        this.companyId = companyId;
        this.page = page;
        this.mTOKEN = getSessionToken();
        this.mSERVER = cCloudServices.getCloudSetupServer();

        this.mSERVICE = "/department/list";
        // The setup server, the token and this path are all fixed at construction, while the body
        // depends on field values read later in setParams.
        this.mReturnInMainThread = false;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        try {
            if((response != null)) {
                if(response.isValid()) {

                    JSONObject jsonObReception = new JSONObject(response.getResponse());

                    // A reply with no "data", or with "data" set to null, is treated as a
                    // successful empty page and yields a default cDepartmentListResponse instead
                    // of null.
                    if (!jsonObReception.isNull("data")) {
                        // If "data" is present but not an object, JSONException is thrown and
                        // turns into an Error callback below.
                        JSONObject jsonOb = jsonObReception.getJSONObject("data");
                        Gson gson = new GsonBuilder().create();
                        cDepartmentListResponse departmentListResponse = gson.fromJson(jsonOb.toString(),cDepartmentListResponse.class);

                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, departmentListResponse);
                        }
                    } else {
                        // No hay datos
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(this, RequestResultStatus.Successful, new cDepartmentListResponse());
                        }
                    }
                } else {
                    // Invalid replies are not parsed here and are forwarded to the base class's
                    // error handling.
                    generateErrorPassThrough(response);
                }

            } else {
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
                }
            }
        } catch (JSONException e) {
            // Extended logging only controls whether the exception is written to the log. The
            // callback still learns of the failure through Error with null.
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
        cDepartmentListRequest departmentListRequest = new cDepartmentListRequest();
        departmentListRequest.idCompany = this.companyId;
        departmentListRequest.limit = PAGE_SIZE;
        // For example, page 1 gives offset 1000 and page 4 gives offset 4000, always with a limit
        // of 1000. The product wraps past Integer.MAX_VALUE once page exceeds 2147483.
        departmentListRequest.offset = this.page * PAGE_SIZE;
        departmentListRequest.userIso = "ES-es";
        // Sorting on code ascending gives offset-based pages a stable order, so successive pages
        // follow one sequence.
        departmentListRequest.addSorting("code", "ASC");

        Gson gson = new GsonBuilder().create();
        // Gson produces the JSON text, which is then parsed into org.json's JSONObject to match
        // the method's return type.
        String strRetorno = gson.toJson(departmentListRequest,cDepartmentListRequest.class);
        try {
            return new JSONObject(strRetorno);
        } catch (JSONException e) {
            // A re-parse failure only prints the trace, and the method then returns null in place
            // of a body.
            e.printStackTrace();
        }

        return null;
    }
}
