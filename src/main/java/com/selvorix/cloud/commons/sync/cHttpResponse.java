package com.selvorix.cloud.commons.sync;

/**
 * Status code and body of one request. It starts with the given code and an empty body.
 */
public class cHttpResponse {

    public static final String TAG = "cHttpResponse";

    public int code;
    public String response;

    public cHttpResponse(int _code) {
        code = _code;
        response = "";
    }


    public int getCode() {
        return code;
    }

    public String getResponse() {
        return response;
    }


    /**
     * Only 200, 201 and 202 count as success; 204 and other 2xx codes do not.
     */
    public boolean isValid() {
        return (this.getCode() == 200 || this.getCode() == 201 || this.getCode()==202);
    }


    public void setCode(int code) { this.code = code; }

    public void setResponse(String response) { this.response = response; }
}
