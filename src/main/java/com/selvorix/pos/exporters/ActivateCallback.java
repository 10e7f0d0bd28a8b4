/*
 * Turns the gateway's reply to an activation request into a message and an ok flag, and hands both
 * to the gateway's SendResponseCallback together with the ActivateTask's callback. On success the
 * text starts with the localized ready line and then adds a success or failure phrase. On any
 * other status the text is built from the ErrorResponse, or stays empty when the result is not
 * one.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoActivateResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;

public class ActivateCallback implements cRestfulBase.RequestCallback {

    public final ActivateTask task;

    public ActivateCallback(ActivateTask task) {
        this.task = task;
    }

    @Override
    public void onFinished(Object op, cRestfulBase.RequestResultStatus status, Object result) {
        String temp = "";
        boolean ok;
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            ok = true;
            temp = cCore.INSTANCE.getMasterLanguageString("FACTORYPAY_READY") + "\n";
            DoActivateResponse doActivateResponse = (DoActivateResponse) result;
            // The request can succeed while the activation itself fails: ok stays true, and only
            // the appended phrase changes when status is anything other than "success".
            if (pBasics.isEquals("success", doActivateResponse.status))
                temp = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE, "FPAY_GATEWAY_ACTIVATION_SUCCESS", new StringBuilder(temp));
            else
                temp = MasterLanguageText.appendMasterLanguage(cCore.INSTANCE, "FPAY_GATEWAY_ACTIVATION_FAILURE", new StringBuilder(temp));
        } else {
            ok = false;
            if (result instanceof ErrorResponse) {
                temp += task.gateway.buildErrorMessage((ErrorResponse) result);
            }
        }
        task.gateway.SendResponseCallback(task.callback, true, 0, ok, temp);
    }

    @Override
    public void onStep(String step) {

    }

}
