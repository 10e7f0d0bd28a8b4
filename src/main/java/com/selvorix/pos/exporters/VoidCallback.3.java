package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;

/**
 * Maps the void result onto the gateway callback. It always reports failure, even when the
 * response is not an error.
 */
public class VoidCallback implements cRestfulBase.RequestCallback {
    private final VoidPaymentTask task;

    public VoidCallback(VoidPaymentTask task) {
        this.task = task;
    }

    @Override
    public void onStep(String step) {

    }

    @Override
    public void onFinished(Object o, cRestfulBase.RequestResultStatus result, Object response) {
        // Only an ErrorResponse carries detail. Any other response, success included, is sent with
        // an empty message.
        if (response instanceof ErrorResponse) {
            task.gateway.SendResponseCallback(task.callback,true,-1,false,(ErrorResponse) response);
        } else {
            task.gateway.SendResponseCallback(task.callback,true,-1,false,"");
        }
    }
}
