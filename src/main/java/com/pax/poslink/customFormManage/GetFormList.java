package com.pax.poslink.customFormManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import com.pax.poslink.PosLinkFactory;

/**
 * The merchant POS can use this function to get complete list and details of forms that available on the device
 */
public class GetFormList
{
    /**
     * @param context     context of current page
     * @param request     merchant pos can put all parameters that newline device needs
     * @param commSetting merchant pos can determine how it communicates with the device
     * @return the response of GetFormList
     * @see GetFormListRequest
     * @see GetFormListResponse
     * @see CommSetting
     */
    public static GetFormListResponse getFormList(Context context, GetFormListRequest request, CommSetting commSetting)
    {
        // Each call builds a fresh PosLink from commSetting; the request is packed before
        // ProcessTrans sends it.
        PosLink posLink = PosLinkFactory.create(context, commSetting);
        posLink.CustomFormRequest = request.pack();
        ProcessTransResult ptResult = posLink.ProcessTrans();
        GetFormListResponse response = new GetFormListResponse();
        response.setProcessTransResult(ptResult);
        // The response keeps the ProcessTrans result even if unpacking finds nothing, so callers
        // should check that result first.
        response.unpack(posLink.CustomFormResponse);
        return response;
    }
}
