/*
 * Holds an HTTP status code and a reply body that starts out empty, and says whether the code
 * counts as success.
 */
package com.selvorix.pos.exporters.seconddisplay.restful;

import java.net.HttpURLConnection;

public class cHttpResponse {

    public int code;
    public String response;
    public final static String TAG = "cHttpResponse";

    public cHttpResponse(int responseCode){
        setCode(responseCode);
        setResponse("");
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

    /**
     * Only 200, 201 and 202 count, so 204 or any redirect is treated as a failure.
     */
    public boolean isValid() {
        return getCode() == HttpURLConnection.HTTP_OK ||
                getCode() == HttpURLConnection.HTTP_CREATED ||
                getCode() == HttpURLConnection.HTTP_ACCEPTED;
    }

}
