package com.selvorix.devices.pax.yavinpayComponents;

/**
 * Holds the HTTP status and body text. The body starts as "" rather than null.
 */
public class cHttpPaymentResponse {

    public static final String TAG = "cHttpPaymentResponse";

    public int statusCode;
    public String response;

    public cHttpPaymentResponse(int statusCode) {
        this.statusCode = statusCode;
        this.response = "";
    }

    public int getCode() {
        return statusCode;
    }

    public String getResponse() {
        return response;
    }

    /**
     * Treats 200, 201 and 202 as success; every other code, including 204, is not.
     */
    public boolean isValid() {
        return getCode() == 200 || getCode() == 201 || getCode() == 202;
    }

    public void setCode(int code) {
        statusCode = code;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
