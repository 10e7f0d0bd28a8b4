/*
 * Models a sign-on reply whose JSON members SessionToken and UserAccessToken fill the two token
 * fields.
 */
package com.lanritec.sdk.api.user;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;
import com.google.gson.annotations.SerializedName;

public class SignOnResponse extends ApiResponse {
    @SerializedName("SessionToken")
    private String mSessionToken;
    @SerializedName("UserAccessToken")
    private String mUserAccessToken;

    public String getSessionToken() {
        return mSessionToken;
    }

    public String getUserAccessToken() {
        return mUserAccessToken;
    }

    /**
     * Hands its own class to the two-argument create so that the parsed result comes back as a
     * SignOnResponse.
     */
    public static SignOnResponse create(ConnectionResponse connectionResponse) {
        return create(connectionResponse, SignOnResponse.class);
    }
}
