/*
 * Reports the result of a void request started by SaleVoidTask through that task's gateway and
 * callback, and forwards the typed response object.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoSaleVoidResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;

public class SaleVoidCallback implements cRestfulBase.RequestCallback {
    private final SaleVoidTask task;

    public SaleVoidCallback(SaleVoidTask task) {
        this.task = task;
    }

    @Override
    public void onStep(String step) {

    }

    @Override
    public void onFinished(Object o, cRestfulBase.RequestResultStatus result, Object response) {
        // Branches go by response type and ignore result. A DoSaleVoidResponse is success, an
        // ErrorResponse is failure with its details, and any other object or null is failure with
        // an empty message. Every branch passes -1.
        if (response instanceof DoSaleVoidResponse) {
            task.gateway.SendResponseCallback(task.callback, true, -1, true, (DoSaleVoidResponse)response);

        } else if (response instanceof ErrorResponse) {
            task.gateway.SendResponseCallback(task.callback, true, -1, false, (ErrorResponse) response);
        } else {
            task.gateway.SendResponseCallback(task.callback, true, -1, false, "");
        }
    }
}
