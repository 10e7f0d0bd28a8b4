/*
 * Handles the reply to a pairing request and passes the outcome to the gateway's
 * SendResponseCallback with the PairTask's callback. On success the message is the operationId
 * from the response; on failure it is the text built from an ErrorResponse.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoPairResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;

public class PairCallback implements cRestfulBase.RequestCallback {

    public final PairTask task;

    public PairCallback(PairTask task) {
        this.task = task;
    }

    @Override
    public void onFinished(Object op, cRestfulBase.RequestResultStatus status, Object result) {
        String temp;
        boolean ok;
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            ok = true;
            // The operationId itself is sent as the message text, not a localized sentence.
            temp = ((DoPairResponse) result).operationId;
        } else {
            cCore.INSTANCE.getMasterLanguageString("FACTORYPAY_NOT_READY");
            // A failure whose result is not an ErrorResponse is sent with an empty text.
            temp = "";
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
