package com.pax.poslink.formManage;

import android.content.Context;

import com.pax.poslink.CommSetting;
import com.pax.poslink.PosLink;
import com.pax.poslink.ProcessTransResult;

import com.pax.poslink.PosLinkFactory;

/**
 * To show or print text request message and get user input text.
 */
public class InputText
{

    /**
     * @param context     context of current page
     * @param request     merchant pos can put all parameters that newline device needs
     * @param commSetting merchant pos can determine how it communicates with the device
     * @return the response of InputText
     * @see InputTextRequest
     * @see InputTextResponse
     * @see CommSetting
     */
    public static InputTextResponse inputText(Context context, InputTextRequest request, CommSetting commSetting)
    {
        // Packs the request into ManageRequest; ProcessTrans then carries out the exchange with
        // the device.
        PosLink posLink = PosLinkFactory.create(context, commSetting);
        posLink.ManageRequest = request.pack();
        ProcessTransResult ptResult = posLink.ProcessTrans();
        InputTextResponse response = new InputTextResponse();
        response.setProcessTransResult(ptResult);
        // Unpacks ManageResponse after ProcessTrans, whatever the result, next to the stored
        // result.
        response.unpack(posLink.ManageResponse);
        return response;
    }

}
