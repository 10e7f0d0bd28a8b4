package com.selvorix.devices.cm5.components;

import java.net.HttpURLConnection;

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
        return (this.getCode() == HttpURLConnection.HTTP_OK || this.getCode() == HttpURLConnection.HTTP_CREATED || this.getCode() == HttpURLConnection.HTTP_ACCEPTED);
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
