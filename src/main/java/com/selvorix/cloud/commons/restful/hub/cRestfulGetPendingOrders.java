/*
 * Posts an order query to the factory hub server's order list service and passes the resulting
 * cOrdersResult to the callback. setParams serializes the query as the request body using
 * GsonFactory's configuration. afterRun reads the reply's "data" object back with a default Gson.
 */
package com.selvorix.cloud.commons.restful.hub;

import android.util.Log;

import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.hub.cOrderQuery;
import com.selvorix.cloud.commons.structs.hub.cOrdersResult;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetPendingOrders extends cRestfulBase {

    /**
     * The query is held by reference and serialized only when setParams runs, not at construction.
     */
    public cOrderQuery query;

    public cRestfulGetPendingOrders(cOrderQuery qry) {
        super();

        query = qry;

        this.mFULL_REAUTHENTICATE_USERNAME = com.selvorix.cloud.commons.cCloudCommon.getAgnosticUser();
        this.mFULL_REAUTHENTICATE_PASSWORD = com.selvorix.cloud.commons.cCloudCommon.getAgnosticPassword();
        this.mLOGIN_KIND = "LPROPERTIES";

        mTOKEN = getSessionToken();
        // The query travels as the request body while the path stays fixed.
        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudFactoryHUBServer();
        mSERVICE = "/order/list";
        mSUFFIX = "";

    }

    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {

        // A null response reports Error with a null payload. An invalid response goes to
        // generateErrorPassThrough.
        if (response == null) {
            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
            return;
        }

        try {
            if (!response.isValid()) {
                this.generateErrorPassThrough(response);
                return;
            }

            JSONObject jsonResponse = null;
            jsonResponse = new JSONObject(response.getResponse());
            // "data" must be a JSON object. A missing, null or array value throws JSONException,
            // which is reported as Error with a null payload.
            JSONObject ojData = jsonResponse.getJSONObject("data");

            Gson gson = new GsonBuilder().create();
            cOrdersResult obj = gson.fromJson(ojData.toString(), cOrdersResult.class);

            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(this, RequestResultStatus.Successful, obj);
            return;

        } catch (JSONException e) {
            if ((com.selvorix.base.common.psCommon.INSTANCE.isExtendedLog()))Log.e(TAG, e.toString());
            if (this.mRequestCallback != null)
                this.mRequestCallback.onFinished(this, RequestResultStatus.Error, null);
        }


    }

    @Override
    public JSONObject setParams() {
        // A null query is written by Gson as "null", which JSONObject rejects. The method then
        // prints the stack trace and returns null.
        Gson gson = GsonFactory.createGson();
        String json = gson.toJson(query, cOrderQuery.class);
        try {
            return new JSONObject(json);

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return null;

    }
}
