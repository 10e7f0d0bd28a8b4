/*
 * Immutable pair of an HTTP status code and a response body, fixed in the constructor; ApiResponse
 * reads both.
 */
package com.lanritec.sdk.api;

public class ConnectionResponse {

    private final int mHttpStatusCode;
    private final String mBody;

    public ConnectionResponse(int httpStatusCode, String body) {
        mHttpStatusCode = httpStatusCode;
        mBody = body;
    }

    public int getHttpStatusCode() {
        return mHttpStatusCode;
    }

    public String getBody() {
        return mBody;
    }

}
