/*
 * Turns the result of a pairing-completion request into a localized message, sent through the
 * gateway and callback of the owning PairCompleteTask.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.factoryGatewayComponents.structs.ErrorResponse;

public class PairCompleteCallback implements cRestfulBase.RequestCallback {
    private final PairCompleteTask task;

    public PairCompleteCallback(PairCompleteTask task) {
        this.task = task;
    }

    @Override
    public void onStep(String step) {
    }

    @Override
    public void onFinished(Object o, cRestfulBase.RequestResultStatus result, Object response) {
        if (result == cRestfulBase.RequestResultStatus.Successful) {
            String s = cCore.INSTANCE.getMasterLanguageString("FACTORYPAY_PAIR_SUCCESS");
            task.gateway.SendResponseCallback(task.callback, true, 0, true, s);
        } else {
            // On failure, when the server sent an ErrorResponse, the failure text is followed by a
            // blank line and the gateway's formatted error, giving failure text, then "\n\n", then
            // the error.
            boolean hasError = response instanceof ErrorResponse;

            String s = cCore.INSTANCE.getMasterLanguageString("FACTORYPAY_PAIR_FAILURE");
            if (hasError)
                s = s + "\n\n" + task.gateway.buildErrorMessage((ErrorResponse) response);

            // Failure here still passes code 0, so only the boolean tells the caller that pairing
            // failed.
            task.gateway.SendResponseCallback(task.callback, true, 0, false, s);
        }
    }
}
