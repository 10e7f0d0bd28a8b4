/*
 * Pairs an HTTP status code with the response body text, which starts as an empty string rather
 * than null.
 */
package com.selvorix.pos.fiscalization.signatures.peru.restful;

import java.net.HttpURLConnection;

public class cHttpResponse {
    public static final String TAG = "cHttpResponse";
    public int code;
    public String response;

    public cHttpResponse(int code) {
        this.code = code;
        setResponse("");
    }

    /**
     * Only 200, 201 and 202 count as valid; any other code, including other 2xx codes such as 204,
     * returns false.
     */
    public boolean isValid() {
        return getCode() == HttpURLConnection.HTTP_OK || getCode() == HttpURLConnection.HTTP_CREATED || getCode() == HttpURLConnection.HTTP_ACCEPTED;
    }

    public int getCode() {
        return code;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public String getResponse() {
        return response;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
