package com.lanritec.sdk.api.user;

import com.lanritec.sdk.api.ApiResponse;
import com.lanritec.sdk.api.ConnectionResponse;

/**
 * Object Model for SessionToken API response
 * <p/>
 * Usage
 * SessionTokenResponse response = SessionTokenResponse.create(connectionResponse);
 * String sessionToken = response.getSessionToken();
 */
public class SessionTokenResponse extends ApiResponse {

    private String mSessionToken;

    public String getSessionToken() {
        return mSessionToken;
    }

    /**
     * Initialize the SessionTokenResponse
     *
     * @param httpResponse - connection response to parse
     * @return the parsed SessionTokenResponse
     */
    public static SessionTokenResponse create(ConnectionResponse httpResponse) {
        SessionTokenResponse response = new SessionTokenResponse();
        response.setHttpResponse(httpResponse);

        // The body is checked on the parsed response but read again from the given connection
        // response.
        if (response.getBody() != null) {
            // The token comes back as a bare JSON string, so its quotes are removed; for example
            // "\"abc\" " becomes abc.
            response.mSessionToken = httpResponse.getBody().replace("\"", "").trim();
        }
        return response;
    }
}
