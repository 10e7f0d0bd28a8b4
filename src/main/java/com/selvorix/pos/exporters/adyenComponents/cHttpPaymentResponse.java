package com.selvorix.pos.exporters.adyenComponents;

/**
 * Holds an HTTP status and body; the constructor sets the body to an empty string, not null.
 */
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
     * Only 200, 201 and 202 count as success; other 2xx codes such as 204 do not.
     */
    public boolean isValid() {
        return (getCode() == 200 || getCode() == 201 || getCode() == 202);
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
