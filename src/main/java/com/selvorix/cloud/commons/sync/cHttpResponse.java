/*
 * Holds the result of one HTTP exchange: a status code and the body text. cHttpRequest fills both
 * in, and isValid decides which connection stream is read.
 */
package com.selvorix.cloud.commons.sync;

import java.net.HttpURLConnection;

public class cHttpResponse {

    public static final String TAG = "cHttpResponse";

    public int code;
    public String response;

    public cHttpResponse(int _code) {
        code = _code;
        response = "";
    }


    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }


    /**
     * Only 200, 201 and 202 count as valid; 204 and every other code return false.
     */
    public boolean isValid() {
        return (this.getCode() == HttpURLConnection.HTTP_OK || this.getCode() == HttpURLConnection.HTTP_CREATED || this.getCode()==HttpURLConnection.HTTP_ACCEPTED);
    }


    public void setCode(int code) { this.code = code; }

    public void setResponse(String response) { this.response = response; }
}
