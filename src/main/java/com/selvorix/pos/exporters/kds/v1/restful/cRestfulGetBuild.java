/*
 * Queries a KDS server's /build endpoint with a GET and reports the decoded cVersion. The server
 * can be given per call, with the configured KDS address as the fallback. AfterRun sends invalid
 * replies to generateErrorPassThrough. It passes a cVersion to the callback as Succesful only when
 * its Code is 200. Parse failures, other codes and a null response all reach the callback as Error
 * with null data.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import android.util.Log;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.kds.v1.common.cKdsCommon;
import com.selvorix.pos.exporters.kds.v1.structs.cVersion;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

public class cRestfulGetBuild extends cRestfulBase {

    public cRestfulGetBuild(String psServerAddress) {
        super();

        mRequestKind = RequestKind.GET;
        // A caller-supplied address is used when pBasics.isNotNullAndEmpty accepts it. Otherwise
        // cKdsCommon.getServerAddress() is used, so one build query can target a server other than
        // the configured one.
        if (pBasics.isNotNullAndEmpty(psServerAddress)) {
            mSERVER = psServerAddress;
        } else {
            mSERVER = cKdsCommon.getServerAddress();
        }
        mSERVICE = "/build";
        mSUFIX = "";
    }

    @Override
    public void BeforeRun() {
        setTOKEN(null);
    }

    @Override
    public JSONObject SetParams() {
        // A GET with no parameters, so null is returned.
        return null;
    }

    @Override
    public void AfterRun(cHttpResponse poHttpResponse) {
        JSONObject poJsonResponse;
        if (poHttpResponse != null) {
            try {
                if (!poHttpResponse.isValid()) {
                    // The else branch below is skipped for an invalid reply, so no callback is
                    // called here for it.
                    generateErrorPassThrough(poHttpResponse);
                } else {
                    poJsonResponse = new JSONObject(poHttpResponse.getResponse());
                    // The reply is decoded as cVersion rather than cResponse. On success the whole
                    // cVersion object is what the callback receives.
                    cVersion poVersion = new GsonBuilder().create().fromJson(poJsonResponse.toString(), cVersion.class);
                    // A reply without Code is treated as an error rather than unboxed.
                    if (poVersion.Code != null && poVersion.Code.intValue() == 200) {
                        if (mRequestCallback != null) {
                            mRequestCallback.onFinished(RequestResultStatus.Succesful, poVersion);
                        }
                    } else if (mRequestCallback != null) {
                        mRequestCallback.onFinished(RequestResultStatus.Error, null);
                    }
                }
            } catch (JSONException e) {
                // Only the logging depends on the extended-log flag; the Error callback follows
                // either way.
                if (psCommon.INSTANCE.isExtendedLog()) {
                    Log.e(TAG, e.toString());
                }
                if (mRequestCallback != null) {
                    mRequestCallback.onFinished(RequestResultStatus.Error, null);
                }
            }
        } else if (mRequestCallback != null) {
            // A null response object yields Error with no data.
            mRequestCallback.onFinished(RequestResultStatus.Error, null);
        }
    }
}
