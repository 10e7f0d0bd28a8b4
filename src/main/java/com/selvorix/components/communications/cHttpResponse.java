/*
 * Mutable holder for an HTTP status code and response text, which cHttpRequest fills in after the
 * exchange.
 */
package com.selvorix.components.communications;

import java.net.HttpURLConnection;

public class cHttpResponse {

    public final static String TAG = "cHttpResponse";

    public int code;
    public String response;

    public cHttpResponse(int code){
        this.code = code;
        this.response = "";
    }

    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Only 200, 201 and 202 count as success; cHttpRequest uses this to choose between the normal
     * and error stream.
     */
    public boolean isValid() {
        return (this.getCode() == HttpURLConnection.HTTP_OK || this.getCode() == HttpURLConnection.HTTP_CREATED || this.getCode() == HttpURLConnection.HTTP_ACCEPTED);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
