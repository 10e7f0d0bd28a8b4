/*
 * Runs on the main thread after a failed cancel request and reports the failure through the
 * callback held by the CancelLoginCallback that started the cancel.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentResponse;

public class CancelErrorReporter implements Runnable {
    public final CancelRequestTask cancelRequestTask;
    public final cHttpPaymentResponse response;

    public CancelErrorReporter(final CancelRequestTask cancelRequestTask, final cHttpPaymentResponse response) {
        this.cancelRequestTask = cancelRequestTask;
        this.response = response;
    }

    @Override
    public void run() {
        // The localized payment-error text is the base message, and when a response exists its raw
        // body is appended on a new line; a null response gives the base text alone.
        String payError = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT");
        if (response!=null)
            payError = payError + "\n" + response.getResponse();
        // The failure is reported with -1 and false, the same values CancelLoginCallback uses for
        // a failed login.
        cancelRequestTask.cancelLoginCallback.exporter.SendResponseCallback(cancelRequestTask.cancelLoginCallback.callback,true,-1,false,payError);
    }
}
