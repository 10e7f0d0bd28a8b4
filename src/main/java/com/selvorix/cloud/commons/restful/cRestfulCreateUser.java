/*
 * Collects sign-up data into a cRestUserCreate and posts it to the enrollment server's /user
 * service. Unlike the other enrollment requests here, this class never fetches a token itself.
 * afterRun reads no answer body: a valid answer is plain success. Failures carry either a
 * localized text, for a missing response, or the exception message.
 */
package com.selvorix.cloud.commons.restful;

import android.util.Log;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudServices;
import com.selvorix.cloud.commons.structs.cRestUserCreate;
import com.selvorix.cloud.commons.sync.cHttpResponse;
import com.google.gson.GsonBuilder;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Signs a new user up on the enrollment server. The caller sets the session token (setTOKEN)
 * before running; the user's language is the one of the UI.
 */
public class cRestfulCreateUser extends cRestfulBase {

    /**
     * Request body, filled completely by the constructor. It is public, so fields changed later
     * still reach setParams.
     */
    public cRestUserCreate user;

    public cRestfulCreateUser(String email, String password, String name, String surname) {
        super();
        user = new cRestUserCreate();
        user.email = email;
        user.password = password;
        user.uName = name;
        user.surname = surname;
        // The language is taken from the UI once, at construction. A later change of UI language
        // does not affect an object that already exists.
        user.lang = cCloudCommon.getISOLanguageFromUI();

        this.mRequestKind = RequestKind.POST;
        this.mSERVER = cCloudServices.getCloudEnrollmentServer();
        this.mSERVICE = "/user";
        this.mSUFFIX = "";
    }

    /**
     * This hook sets no token. Unlike the other create requests, nothing here replaces a token
     * given earlier through setTOKEN.
     */
    @Override
    public void beforeRun() {

    }

    @Override
    public void afterRun(cHttpResponse response) {
        if (response==null) {
            // A missing response is reported with the localized CLOUD_REQUEST_NULL_RESPONSE text
            // rather than null.
            if (mRequestCallback!=null) mRequestCallback.onFinished(this, RequestResultStatus.Error, psCommon.INSTANCE.getMasterLanguageString("CLOUD_REQUEST_NULL_RESPONSE"));
            return;
        }
        try {
            if (!response.isValid()) {
                // The error is handled through generateErrorPassThrough in the base class, and
                // nothing further is done here.
                generateErrorPassThrough(response);
            } else {
                if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Successful, null);
            }
        } catch (Exception e) {
            if (psCommon.INSTANCE.isExtendedLog()) Log.e(TAG, e.toString());
            // The payload is only the exception's message, which Java allows to be null for some
            // exceptions.
            if (mRequestCallback != null) mRequestCallback.onFinished(this, RequestResultStatus.Error, e.getMessage());
        }
    }

    @Override
    public JSONObject setParams() {
        try {
            // This returns null when the serialized user cannot be reparsed as a JSON object.
            return new JSONObject(new GsonBuilder().create().toJson(user, cRestUserCreate.class));
        } catch (JSONException e) {
            return null;
        }
    }
}
