package com.pax.poslink.formManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import com.pax.poslink.PosLinkFactory;

/**
 * To show specific text message
 */
public class ShowMessage
{
    /**
     * @param context     context of current page
     * @param request     the request of ShowMessage
     * @param commSetting merchant pos can determine how it communicates with the device
     * @return the response of ShowMessage
     * @see ShowMessageRequest
     * @see ShowMessageResponse
     * @see CommSetting
     */

    public static ShowMessageResponse showMessage(Context context, ShowMessageRequest request, CommSetting commSetting)
    {
        // Packs into ManageRequest on a fresh PosLink and runs ProcessTrans.
        PosLink posLink = PosLinkFactory.create(context, commSetting);
        posLink.ManageRequest = request.pack();
        ProcessTransResult ptResult = posLink.ProcessTrans();
        ShowMessageResponse response = new ShowMessageResponse();
        response.setProcessTransResult(ptResult);
        // Unpacks ManageResponse regardless of whether ProcessTrans succeeded.
        response.unpack(posLink.ManageResponse);
        return response;
    }
}
