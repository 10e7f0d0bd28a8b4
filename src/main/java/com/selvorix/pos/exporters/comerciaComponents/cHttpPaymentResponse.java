/*
 * Holds one HTTP reply as a status code and its body text, both public and mutable; construction
 * sets the code with an empty body, and either can be replaced later through the setters.
 */
package com.selvorix.pos.exporters.comerciaComponents;

import java.net.HttpURLConnection;

public class cHttpPaymentResponse {

    public static final String TAG = cHttpPaymentResponse.class.getSimpleName();
    public int code;
    public String response;

    /**
     * Constructor.
     *
     * @param code Servidor response code.
     */
    public cHttpPaymentResponse(int code) {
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
     * Only 200, 201 and 202 pass, so 204, redirects and all error statuses return false.
     */
    public boolean isValid() {
        return (getCode() == HttpURLConnection.HTTP_OK || getCode() == HttpURLConnection.HTTP_CREATED || getCode() == HttpURLConnection.HTTP_ACCEPTED);
    }

    /**
     * Set code value.
     *
     * @param code Servidor response code.
     */
    public void setCode(int code) {
        this.code = code;
    }

    /**
     * Set response value.
     */
    public void setResponse(String response) {
        this.response = response;
    }
}
