package com.pax.poslink.formManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import com.pax.poslink.PosLinkFactory;

/**
 * To show new lines to printer and display the message
 */
public class ShowItem
{
    /**
     * @param context     context of current page
     * @param request     merchant pos can put all parameters that newline device needs
     * @param commSetting merchant pos can determine how it communicates with the device
     * @return the response of ShowItem
     * @see ShowItemRequest
     * @see ShowItemResponse
     * @see CommSetting
     */

    public static ShowItemResponse showItem(Context context, ShowItemRequest request, CommSetting commSetting)
    {
        // A new PosLink is built for every call, using the given commSetting.
        PosLink posLink = PosLinkFactory.create(context, commSetting);
        posLink.ManageRequest = request.pack();
        ProcessTransResult ptResult = posLink.ProcessTrans();
        ShowItemResponse response = new ShowItemResponse();
        response.setProcessTransResult(ptResult);
        // Unpacking follows setting the result, so the status is available even on failure.
        response.unpack(posLink.ManageResponse);
        return response;
    }
}
