/*
 * Posted to the main looper when the getStatus request fails or returns a non-200 code. It sends
 * the localized VNE_ERROR text to the query's callback with code -1, adding the response body on a
 * new line when a response exists.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentResponse;

public class VneErrorRunnable implements Runnable {
    final GetStatusRunnable owner;
    final cHttpPaymentResponse response;

    public VneErrorRunnable(GetStatusRunnable owner, cHttpPaymentResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        cCore core = cCore.INSTANCE;
        String errorMsg = core.getMasterLanguageString("VNE_ERROR");

        if (response != null) {
            errorMsg += "\n" + response.getResponse();
        }

        owner.exporter.SendResponseCallback(
                owner.callback,
                true,
                -1,
                false,
                errorMsg
        );
    }
}
