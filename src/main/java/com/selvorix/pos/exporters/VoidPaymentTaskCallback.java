/*
 * Turns the finished void request into one SendResponseCallback call on the task's gateway. A
 * DoSaleVoidResponse counts as success, and an ErrorResponse counts as failure and is passed with
 * that response. Any other result, null included, counts as failure with an empty string. The
 * request status is not read; only the result's type decides the outcome. Step updates are
 * ignored.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.DoSaleVoidResponse;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;

public class VoidPaymentTaskCallback implements cRestfulBase.RequestCallback {

    public final VoidPaymentTask task;

    public VoidPaymentTaskCallback(VoidPaymentTask task) {
        this.task = task;
    }

    @Override
    public void onFinished(Object op, cRestfulBase.RequestResultStatus status, Object result) {
        if (result instanceof DoSaleVoidResponse) {
            task.gateway.SendResponseCallback(task.callback, true, -1, true, (DoSaleVoidResponse) result);
        }else if (result instanceof ErrorResponse) {
            task.gateway.SendResponseCallback(task.callback, true, -1, false, (ErrorResponse) result);
        } else{
            task.gateway.SendResponseCallback(task.callback, true, -1, false, "");
        }
    }

    @Override
    public void onStep(String step) {

    }

}
