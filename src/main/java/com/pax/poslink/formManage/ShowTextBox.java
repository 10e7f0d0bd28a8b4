package com.pax.poslink.formManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import com.pax.poslink.PosLinkFactory;

/**
 * To show input text dialog, display a text and get input text from clients(Note: terminal will block and display input text dialog)
 */
public class ShowTextBox
{
    /**
     * @param context     context of current page
     * @param request     merchant pos can put all parameters that newline device needs
     * @param commSetting merchant pos can determine how it communicates with the device
     * @return the response of ShowTextBox
     * @see ShowTextBoxRequest
     * @see ShowTextBoxResponse
     * @see CommSetting
     */

    public static ShowTextBoxResponse showTextBox(Context context, ShowTextBoxRequest request, CommSetting commSetting)
    {
        // This call blocks in ProcessTrans until the terminal answers or the exchange ends.
        PosLink posLink = PosLinkFactory.create(context, commSetting);
        posLink.ManageRequest = request.pack();
        ProcessTransResult ptResult = posLink.ProcessTrans();
        ShowTextBoxResponse response = new ShowTextBoxResponse();
        response.setProcessTransResult(ptResult);
        // Unpacks ManageResponse after the stored result, so a failed exchange still reports its
        // status.
        response.unpack(posLink.ManageResponse);
        return response;
    }
}
