/*
 * Reports the result of a reprint request through the gateway and callback of the owning
 * FactoryGatewayReprintTask.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;

public class ReprintCallback implements cRestfulBase.RequestCallback {
    private final FactoryGatewayReprintTask task;

    public ReprintCallback(FactoryGatewayReprintTask task) {
        this.task = task;
    }

    @Override
    public void onStep(String step) {

    }

    @Override
    public void onFinished(Object o, cRestfulBase.RequestResultStatus result, Object response) {
        // The branch depends on the response type alone, not on result. An ErrorResponse reports
        // failure, and anything else, null included, reports success with an empty message. Both
        // branches pass -1.
        if (response instanceof ErrorResponse) {
            task.gateway.SendResponseCallback(task.callback,true,-1,false,(ErrorResponse) response);
        } else {
            task.gateway.SendResponseCallback(task.callback,true,-1,true,"");
        }
    }
}
