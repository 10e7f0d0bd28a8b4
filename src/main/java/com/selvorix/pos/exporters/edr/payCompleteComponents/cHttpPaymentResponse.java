package com.selvorix.pos.exporters.edr.payCompleteComponents;

public class cHttpPaymentResponse {
    public static final String TAG = "cHttpPaymentResponse";

    public int code;
    public String response;

    /**
     * The response starts as an empty string, never null, until setResponse replaces it.
     */
    public cHttpPaymentResponse(int _code) {
        code=_code;
        response="";
    }
    public int getCode() { return code;}
    public String getResponse() { return response;}
    /**
     * Only 200, 201 and 202 are treated as success; every other code is invalid.
     */
    public boolean isValid() {
        return ((getCode()==200) || (getCode()==201) || (getCode()==202));
    }
    public void setCode(int _code) {
        code=_code;
    }
    public void setResponse(String _response) {
        response=_response;
    }
}
