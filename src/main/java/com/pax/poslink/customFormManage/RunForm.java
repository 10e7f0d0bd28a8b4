package com.pax.poslink.customFormManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import com.pax.poslink.PosLinkFactory;

/**
 * Wraps a single custom-form exchange with the device over a new PosLink connection.
 */
public class RunForm
{
    /**
     * To display the form using Set Variable, Display Screen, and GET Variable functions
     *
     * @param context     context of current page
     * @param request     merchant pos can put all parameters that newline device needs
     * @param commSetting merchant pos can determine how it communicates with the device
     * @return the response of RunForm
     * @see RunFormRequest
     * @see RunFormResponse
     * @see CommSetting
     */
    public static RunFormResponse runForm(Context context, RunFormRequest request, CommSetting commSetting)
    {
        // Uses the CustomFormRequest and CustomFormResponse slots, not the ManageRequest ones used
        // by form management.
        PosLink posLink = PosLinkFactory.create(context, commSetting);
        posLink.CustomFormRequest = request.pack();
        ProcessTransResult ptResult = posLink.ProcessTrans();
        RunFormResponse response = new RunFormResponse();
        response.setProcessTransResult(ptResult);
        response.unpack(posLink.CustomFormResponse);
        return response;
    }
}
