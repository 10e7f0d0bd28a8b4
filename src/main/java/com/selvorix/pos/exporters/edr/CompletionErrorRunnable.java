/*
 * Reports a failed automatic payment after the completion action. It reaches the exporter through
 * the CompletionCallback's parent, dismisses the dialog, and reports PaymentError with the kept
 * payload as the text and the kept code.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public class CompletionErrorRunnable implements Runnable {
    public final CompletionCallback parent;

    public CompletionErrorRunnable(CompletionCallback parent) {this.parent = parent;}

    @Override
    public void run() {
        parent.parent.exporter.dismissDialog();

        parent.parent.exporter.PrefetchExporterPaymentCallBackResult(
                cExporterPaymentSkeleton.PaymentResult.PaymentError,
                (String) parent.data,
                parent.code,
                true
        );
    }
}
