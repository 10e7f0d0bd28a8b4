/*
 * Closes the payment dialog on the handler's exporter, then reports PaymentError with the stored
 * payload, the result code and true.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public class PaymentErrorDismiss implements Runnable {
    public final PaymentErrorCallback owner;

    public PaymentErrorDismiss(PaymentErrorCallback owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        PaymentErrorCallback outer = owner;
        outer.owner.exporter.dismissDialog();
        // The payload must be a String or null; any other type makes this cast throw
        // ClassCastException.
        outer.owner.exporter.PrefetchExporterPaymentCallBackResult(
                cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) outer.payload,
                outer.resultCode, true);
    }
}
