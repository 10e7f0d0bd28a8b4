package com.selvorix.devices.cm5.components;

public class cHttpPaymentResponse
{
    public static final String TAG = "cHttpPaymentResponse";
    public int code;
    public String response;

    public cHttpPaymentResponse(int pCode)
    {
        this.code = pCode;
        this.response = "";
    }

    public int getCode()
    {
        return code;
    }

    public String getResponse()
    {
        return response;
    }

    public boolean isValid()
    {
        return (this.getCode() == 200 || this.getCode() == 201 || this.getCode() == 202);
    }

    public void setCode(int code)
    {
        this.code = code;
    }

    public void setResponse(String response)
    {
        this.response = response;
    }
}
