/*
 * Holds the status code and body text of one HTTP exchange; isValid treats 200, 201 and 202 as
 * success.
 */
package com.selvorix.pos.exporters.kds.v1.restful;

import java.net.HttpURLConnection;

public class cHttpResponse {
    public static final String TAG = "cHttpResponse";
    public String response;
    public int code;

    public cHttpResponse(int code) {
        this.code = code;
        // Starting with an empty string means getResponse is non-null unless setResponse is given
        // null.
        this.response = "";
    }

    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }

    public boolean isValid(){
        return (this.getCode() == HttpURLConnection.HTTP_OK || this.getCode() == HttpURLConnection.HTTP_CREATED || this.getCode() == HttpURLConnection.HTTP_ACCEPTED);
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
