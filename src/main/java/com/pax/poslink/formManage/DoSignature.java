package com.pax.poslink.formManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import com.pax.poslink.PosLinkFactory;

/**
 * A function to show or print request message, get signature and save it to file one by one.
 */
public class DoSignature
{
    /**
     * @param context     context of current page
     * @param request     merchant pos can put all parameters that newline device needs
     * @param commSetting merchant pos can determine how it communicates with the device
     * @return the response of DoSignature
     * @see DoSignatureRequest
     * @see DoSignatureResponse
     * @see CommSetting
     */

    public static DoSignatureResponse doSignature(Context context, DoSignatureRequest request, CommSetting commSetting)
    {
        // Form-management calls use the ManageRequest and ManageResponse slots of a fresh PosLink.
        PosLink posLink = PosLinkFactory.create(context, commSetting);
        posLink.ManageRequest = request.pack();
        ProcessTransResult ptResult = posLink.ProcessTrans();
        DoSignatureResponse response = new DoSignatureResponse();
        response.setProcessTransResult(ptResult);
        // The ProcessTrans result is attached before unpacking so a failed exchange still reports
        // its status.
        response.unpack(posLink.ManageResponse);
        return response;
    }
}
