/*
 * Holds the status code and body text of one HTTP payment call; the fields are public, so callers
 * may bypass the getters and setters.
 */
package com.selvorix.pos.exporters.edr.automatedComponents;

import java.net.HttpURLConnection;

public class cHttpPaymentResponse {
    public static final String TAG = "cHttpPaymentResponse";

    public int code;
    public String response;

    public cHttpPaymentResponse(int _code) {
        code=_code;
        // The body starts as an empty string, not null, so getResponse returns "" until
        // setResponse is called.
        response="";
    }
    public int getCode() { return code;}
    public String getResponse() { return response;}
    /**
     * Only 200, 201 and 202 count as success, so a 204, a redirect or any error code makes this
     * false.
     */
    public boolean isValid() {
        return ((getCode()==HttpURLConnection.HTTP_OK) || (getCode()==HttpURLConnection.HTTP_CREATED) || (getCode()==HttpURLConnection.HTTP_ACCEPTED));
    }
    public void setCode(int _code) {
        code=_code;
    }
    public void setResponse(String _response) {
        response=_response;
    }
}
