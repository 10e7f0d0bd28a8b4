/*
 * Last step of a confirmed cancel: runs the exporter's payment cancel with the CancelConfirmTask's
 * context, then calls its completion listener unless that listener is null.
 */
package com.selvorix.pos.exporters.edr;

public class PaymentCancelRunnable implements Runnable {
    public final CancelDialogResultHandler parent;

    public PaymentCancelRunnable(CancelDialogResultHandler parent) { this.parent = parent; }

    @Override
    public void run() {
        parent.parent.exporter.doPaymentCancel(parent.parent.context);
        if (parent.parent.completion!=null) {
            parent.parent.completion.onCompleted();
        }
    }
}
