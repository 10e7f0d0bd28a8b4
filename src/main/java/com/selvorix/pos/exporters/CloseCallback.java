/*
 * Reports the outcome of a close request through the gateway and response callback held by the
 * owning CloseTask.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;

public class CloseCallback implements cRestfulBase.RequestCallback {
    private final CloseTask task;

    public CloseCallback(CloseTask task) {
        this.task = task;
    }

    @Override
    public void onStep(String step) {

    }

    @Override
    public void onFinished(Object o, cRestfulBase.RequestResultStatus result, Object response) {
        // Success sends code 0 with an empty message. Any other result sends -1, passing the
        // server's ErrorResponse itself when there is one so the gateway can format it, and an
        // empty string otherwise.
        if (result == cRestfulBase.RequestResultStatus.Successful) {
            task.gateway.SendResponseCallback(task.callback, true, 0, true, "");
        } else {
            if (response instanceof ErrorResponse) {
                task.gateway.SendResponseCallback(task.callback, true, -1, false, (ErrorResponse) response);
            } else {
                task.gateway.SendResponseCallback(task.callback, true, -1, false, "");
            }
        }
    }
}
