/*
 * Holds the status code and body text of one request. The body starts empty and the code starts as
 * the caller's value. isValid accepts only 200, 201 and 202, and doRequest uses it to choose
 * between the normal stream and the error stream.
 */
package com.selvorix.devices.pax.yavinpayComponents;

import java.net.HttpURLConnection;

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

    public boolean isValid() {
        return getCode() == HttpURLConnection.HTTP_OK || getCode() == HttpURLConnection.HTTP_CREATED || getCode() == HttpURLConnection.HTTP_ACCEPTED;
    }

    public void setCode(int code) {
        statusCode = code;
    }

    public void setResponse(String response) {
        this.response = response;
    }
}
