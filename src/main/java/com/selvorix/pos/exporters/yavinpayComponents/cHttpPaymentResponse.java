/*
 * Holds an HTTP status code and a response body, which starts as an empty string until setResponse
 * replaces it.
 */
package com.selvorix.pos.exporters.yavinpayComponents;

import javax.net.ssl.HttpsURLConnection;

public class cHttpPaymentResponse {
    public static final String TAG = "cHttpPaymentResponse";

    public int code;
    public String response;

    public cHttpPaymentResponse(int code) {
        this.code = code;
        this.response = "";
    }

    public int getCode() {
        return this.code;
    }

    public String getResponse() {
        return this.response;
    }

    /**
     * Only 200, 201 and 202 pass; any other status, including other 2xx codes such as 204, is not
     * valid.
     */
    public boolean isValid() {
        return this.getCode() == HttpsURLConnection.HTTP_OK || this.getCode() == HttpsURLConnection.HTTP_CREATED || this.getCode() == HttpsURLConnection.HTTP_ACCEPTED;
    }

    public void setCode(int code) {
        this.code = code;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
