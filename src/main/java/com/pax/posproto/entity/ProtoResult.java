/*
 * Carries the outcome of a protocol call as an error code, a message and a body; clear resets all
 * three so the object can be reused.
 */
package com.pax.posproto.entity;

import androidx.annotation.Keep;

@Keep
public class ProtoResult {

    public int errCode;
    public String errMsg = "";
    public String body = "";

    public void clear() {
        errCode = 0;
        errMsg = "";
        body = "";
    }

    //controller response, errCode < 0 means error
    public boolean isSuccess() {
        // Zero counts as success, so a new or cleared result reports success.
        return errCode >= 0;
    }

    @Override
    public String toString() {
        return "{" +
                "errCode=" + errCode +
                ", errMsg='" + errMsg + '\'' +
                ", body='" + body + '\'' +
                '}';
    }
    
}
