/*
 * Reports a failed operation for a PayOutTask: the localized payment-error text, with the
 * response's raw body appended on a new line when a response exists, goes with code -1 to the
 * callback held by the task's parent.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.automatedComponents.cHttpPaymentResponse;

public class OperationErrorReporter implements Runnable {
    public final PayOutTask payOutTask;
    public final cHttpPaymentResponse response;

    public OperationErrorReporter(final PayOutTask payOutTask,final cHttpPaymentResponse response) {
        this.payOutTask = payOutTask;
        this.response = response;
    }

    @Override
    public void run() {
        String payError = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT");
        if (response!=null)
            payError = payError + "\n" + response.getResponse();
        payOutTask.parent.exporter.SendResponseCallback(payOutTask.parent.callback,true,-1,false,payError);
    }
}
