/*
 * Requests a lot of main boards from the license server and hands the decoded answer to the
 * request callback. The constructor stores the cGetMainBoardBatch query and sets the POST target,
 * and setParams serialises the query with GsonFactory. afterRun reads the response's "data" object
 * into a cGetMainBoardBatchResponse. An invalid response goes to generateErrorPassThrough, while a
 * null response or any exception during decoding ends in an Error callback with no payload.
 */
package com.selvorix.cloud.commons.restful.licenses;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.cGetMainBoardBatch;
import com.selvorix.cloud.commons.structs.cGetMainBoardBatchResponse;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetMainBoardBatch extends cRestfulBase {
    public cGetMainBoardBatch batchRequest;

    public cRestfulGetMainBoardBatch(cGetMainBoardBatch mb) {
        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        batchRequest = mb;

        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudLicenseServer();
        mSERVICE = "/manufacturer/boardLot";

        mReturnInMainThread = true;

        mENCAPSULATE_DATA = true;
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // Serialising at send time rather than in the constructor means the body reflects
        // batchRequest as it stands when setParams is called; a JSONException leaves the body
        // null.
        String json = GsonFactory.createGson().toJson(batchRequest,cGetMainBoardBatch.class);
        JSONObject retval = null;

        try {
            retval = new JSONObject(json);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return retval;
    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response!=null) {
            try {
                if (!response.isValid()) {
                    generateErrorPassThrough(response);
                    return;
                }

                JSONObject jsonObject = new JSONObject(response.getResponse());
                // The result must sit under a "data" key holding an object; a missing key or an
                // array there throws, and the catch below turns it into Error.
                jsonObject = jsonObject.getJSONObject("data");

                // The response is decoded with a default Gson, not GsonFactory, so any settings
                // the factory applies do not affect decoding.
                Gson gson = new GsonBuilder().create();

                cGetMainBoardBatchResponse objBatchResponse = gson.fromJson(jsonObject.toString(), cGetMainBoardBatchResponse.class);

                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,objBatchResponse);



            }
            catch (Exception e) {
                if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG,e.toString());
                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
            }
        } else {
            if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Error,null);
        }
    }
}
