/*
 * Turns the gateway's reply to a status request into a localized text and an ok flag and passes
 * both to the gateway's SendResponseCallback with the GetStatusTask's callback. A successful reply
 * yields the ready line followed by a status line chosen from the device status code. A failed one
 * yields only the text built from an ErrorResponse.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.GetStatusResponse;

public class GetStatusCallback implements cRestfulBase.RequestCallback {

    public final GetStatusTask task;

    public GetStatusCallback(GetStatusTask task) {
        this.task = task;
    }

    @Override
    public void onFinished(Object op, cRestfulBase.RequestResultStatus status, Object result) {
        String temp = "";
        boolean ok;
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            ok = true;
            temp = cCore.INSTANCE.getMasterLanguageString("FACTORYPAY_READY") + "\n";
            GetStatusResponse getStatusResponse = (GetStatusResponse) result;
            // Each known code maps to one label, e.g. "RDY" gives the ready line, a newline, then
            // the FPAY_STATUS text, ": " and the FACTORYPAY_DEVICESTATUS_IDLE text; any other code
            // leaves only the ready line.
            switch (getStatusResponse.status) {
                case "NIN":
                    temp = new StringBuilder(temp).append(cCore.INSTANCE.getMasterLanguageString("FPAY_STATUS")).append(": ").append(cCore.INSTANCE.getMasterLanguageString("FACTORYPAY_DEVICESTATUS_NIN")).toString();
                    break;
                case "RDY":
                    temp = new StringBuilder(temp).append(cCore.INSTANCE.getMasterLanguageString("FPAY_STATUS")).append(": ").append(cCore.INSTANCE.getMasterLanguageString("FACTORYPAY_DEVICESTATUS_IDLE")).toString();
                    break;
                case "BSY":
                    temp = new StringBuilder(temp).append(cCore.INSTANCE.getMasterLanguageString("FPAY_STATUS")).append(": ").append(cCore.INSTANCE.getMasterLanguageString("FACTORYPAY_DEVICESTATUS_BUSY")).toString();
                    break;
                case "ERR":
                    temp = new StringBuilder(temp).append(cCore.INSTANCE.getMasterLanguageString("FPAY_STATUS")).append(": ").append(cCore.INSTANCE.getMasterLanguageString("FACTORYPAY_DEVICESTATUS_ERROR")).toString();
                    break;
                }
        } else {
            // temp starts empty, so a failure whose result is not an ErrorResponse is reported
            // with an empty message.
            ok = false;
            if (result instanceof ErrorResponse) {
                temp += task.gateway.buildErrorMessage((ErrorResponse) result);
            }
        }
        // ok reflects only whether the request succeeded, so a device reporting "ERR" is still
        // sent with ok true.
        task.gateway.SendResponseCallback(task.callback, true, 0, ok, temp);
    }

    @Override
    public void onStep(String step) {

    }

}
