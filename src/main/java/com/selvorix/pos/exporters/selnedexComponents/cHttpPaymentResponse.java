/*
 * Pairs an HTTP status code with a response body string, and judges success from the code alone.
 */
package com.selvorix.pos.exporters.selnedexComponents;

import java.net.HttpURLConnection;

public class cHttpPaymentResponse {

    public static final String className = "cHttpPaymentResponse";
    public int code;
    public String response;

    public cHttpPaymentResponse(int code_) {
        this.code = code_;
        // Starts as an empty string, so getResponse returns non-null until setResponse is called
        // with null.
        this.response = "";
    }

    public int getCode() {
        return this.code;
    }

    public String getResponse() {
        return this.response;
    }

    /**
     * True only for 200, 201 or 202; for example, 204 or 301 returns false.
     */
    public boolean isValid() { return (this.getCode() == HttpURLConnection.HTTP_OK ||
            this.getCode() == HttpURLConnection.HTTP_CREATED ||
            this.getCode() == HttpURLConnection.HTTP_ACCEPTED); }

    public void setCode(int code_) {
        this.code = code_;
    }

    public void setResponse(String response_) {
        this.response = response_;
    }
}
