package com.pax.poslink.customFormManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import com.pax.poslink.PosLinkFactory;

/**
 * The merchant POS can use this function to get complete list and details of a specific forms with multiple variable that available on the device
 */
public class GetVarList
{
    /**
     * @param context     context of current page
     * @param request     merchant pos can put all parameters that newline device needs
     * @param commSetting merchant pos can determine how it communicates with the device
     * @return the response of GetVarList
     * @see GetVarListRequest
     * @see GetVarListResponse
     * @see CommSetting
     */

    public static GetVarListResponse getVarList(Context context, GetVarListRequest request, CommSetting commSetting)
    {
        // Same flow as the other form calls: pack into CustomFormRequest, run ProcessTrans, unpack
        // CustomFormResponse.
        PosLink posLink = PosLinkFactory.create(context, commSetting);
        posLink.CustomFormRequest = request.pack();
        ProcessTransResult ptResult = posLink.ProcessTrans();
        GetVarListResponse response = new GetVarListResponse();
        response.setProcessTransResult(ptResult);
        // The result is attached before unpacking so a failed exchange still reports why.
        response.unpack(posLink.CustomFormResponse);
        return response;
    }
}
