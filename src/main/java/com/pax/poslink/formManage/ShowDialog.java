package com.pax.poslink.formManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import com.pax.poslink.PosLinkFactory;

/**
 * To show prompt as a Dialog, Notice: This Dialog will appear at the center of the screen
 */
public class ShowDialog
{
    /**
     * @param context     context of current page
     * @param request     merchant pos can put all parameters that newline device needs
     * @param commSetting merchant pos can determine how it communicates with the device
     * @return the response of ShowDialog
     * @see ShowDialogRequest
     * @see ShowDialogResponse
     * @see CommSetting
     */

    public static ShowDialogResponse showDialog(Context context, ShowDialogRequest request, CommSetting commSetting)
    {
        // Each call opens its own PosLink from commSetting; nothing is reused between dialogs.
        PosLink posLink = PosLinkFactory.create(context, commSetting);
        posLink.ManageRequest = request.pack();
        ProcessTransResult ptResult = posLink.ProcessTrans();
        ShowDialogResponse response = new ShowDialogResponse();
        response.setProcessTransResult(ptResult);
        // Callers should check the stored ProcessTrans result before trusting unpacked fields.
        response.unpack(posLink.ManageResponse);
        return response;
    }
}
