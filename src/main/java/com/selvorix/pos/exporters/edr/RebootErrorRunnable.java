/*
 * Posted to the main looper when the reset request fails or returns a non-200 code. It sends the
 * localized reboot-error text to the original reboot callback with code -1, adding the response
 * body on a new line when a response came back.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentResponse;

public class RebootErrorRunnable implements Runnable {

    private final RebootRunnable runnable;
    private final cHttpPaymentResponse response;

    public RebootErrorRunnable(RebootRunnable runnable, cHttpPaymentResponse response) {
        this.runnable = runnable;
        this.response = response;
    }

    @Override
    public void run() {
        cCore core = cCore.INSTANCE;
        String errorMsg = core.getMasterLanguageString("EDR_ERROR_REBOOTING");

        if (response != null) {
            errorMsg += "\n" + response.getResponse();
        }

        runnable.owner.exporter.SendResponseCallback(
                runnable.owner.callback,
                true,
                -1,
                false,
                errorMsg
        );
    }
}
