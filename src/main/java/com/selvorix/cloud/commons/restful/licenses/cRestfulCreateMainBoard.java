/*
 * Sends a new main board record to the license server as a POST and tells the request callback
 * whether the server accepted it. The cCreateMainboard given to the constructor is kept in
 * mainBoard and is turned into JSON only when setParams runs, so changes made to it before then
 * reach the request body. afterRun reports Successful with no payload for a valid response, and
 * Error for a null response or an exception while handling it.
 */
package com.selvorix.cloud.commons.restful.licenses;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.cCreateMainboard;
import com.selvorix.cloud.commons.sync.cHttpResponse;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulCreateMainBoard extends cRestfulBase {
    public cCreateMainboard mainBoard;

    public cRestfulCreateMainBoard(cCreateMainboard mb) {
        mFULL_REAUTHENTICATE_USERNAME = cCloudCommon.getAgnosticUser();
        mFULL_REAUTHENTICATE_PASSWORD = cCloudCommon.getAgnosticPassword();
        mLOGIN_KIND = "LPROPERTIES";

        mainBoard = mb;

        mTOKEN = getSessionToken();

        mRequestKind = RequestKind.POST;
        mSERVER = cCloudServices.getCloudLicenseServer();
        mSERVICE = "/manufacturer/createBoard";
    }

    @Override
    public void beforeRun() {

    }

    @Override
    public JSONObject setParams() {
        // The body is built by serialising mainBoard with the shared GsonFactory and parsing that
        // text back into a JSONObject; if parsing throws, the stack trace is printed and null is
        // returned in place of a body.
        String json = GsonFactory.createGson().toJson(mainBoard,cCreateMainboard.class);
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


                if (mRequestCallback!=null) mRequestCallback.onFinished(this,RequestResultStatus.Successful,null);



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
