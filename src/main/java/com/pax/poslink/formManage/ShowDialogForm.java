package com.pax.poslink.formManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import com.pax.poslink.PosLinkFactory;

/**
 * To show prompt as a Dialog, Notice: This Dialog will appear at the center of the screen
 */
public class ShowDialogForm
{
    /**
     * @param context     context of current page
     * @param request     merchant pos can put all parameters that newline device needs
     * @param commSetting merchant pos can determine how it communicates with the device
     * @return the response of ShowDialogForm
     * @see ShowDialogFormRequest
     * @see ShowDialogFormResponse
     * @see CommSetting
     */

    public static ShowDialogFormResponse showDialogForm(Context context, ShowDialogFormRequest request, CommSetting commSetting)
    {
        // Same pack, process, unpack flow as ShowDialog, using ManageRequest and ManageResponse.
        PosLink posLink = PosLinkFactory.create(context, commSetting);
        posLink.ManageRequest = request.pack();
        ProcessTransResult ptResult = posLink.ProcessTrans();
        ShowDialogFormResponse response = new ShowDialogFormResponse();
        response.setProcessTransResult(ptResult);
        // The response carries both the ProcessTrans result and whatever ManageResponse held.
        response.unpack(posLink.ManageResponse);
        return response;
    }
}
