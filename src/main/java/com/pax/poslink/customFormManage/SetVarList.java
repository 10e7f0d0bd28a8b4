package com.pax.poslink.customFormManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import com.pax.poslink.PosLinkFactory;

/**
 * The merchant POS can set one or more new value for various specific variables of a form
 */
public class SetVarList
{
    /**
     * @param context     context of current page
     * @param request     merchant pos can put all parameters that newline device needs
     * @param commSetting merchant pos can determine how it communicates with the device
     * @return the response of SetVarList
     * @see SetVarListRequest
     * @see SetVarListResponse
     * @see CommSetting
     */
    public static SetVarListResponse setVarList(Context context, SetVarListRequest request, CommSetting commSetting)
    {
        // Creates a new PosLink per call; no connection state is shared between calls to this
        // method.
        PosLink posLink = PosLinkFactory.create(context, commSetting);
        posLink.CustomFormRequest = request.pack();
        ProcessTransResult ptResult = posLink.ProcessTrans();
        SetVarListResponse response = new SetVarListResponse();
        response.setProcessTransResult(ptResult);
        // Unpacks whatever CustomFormResponse holds after ProcessTrans, alongside the stored
        // result.
        response.unpack(posLink.CustomFormResponse);
        return response;
    }
}
