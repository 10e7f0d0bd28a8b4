/*
 * When its completion fires, this posts PaymentErrorDismiss to the main looper. It carries the
 * error payload and result code, so the payment can be closed as a PaymentError on the exporter
 * held by the PaymentResponseHandler owner.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

public class PaymentErrorCallback implements cExporterEDRPAYCOMPLETE.CompletionCallback {
    public final PaymentResponseHandler owner;
    public final Object payload;
    public final int resultCode;

    public PaymentErrorCallback(PaymentResponseHandler owner, Object payload, int resultCode) {
        this.owner = owner;
        this.payload = payload;
        this.resultCode = resultCode;
    }

    @Override
    public void onCompleted() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new PaymentErrorDismiss(this));
    }
}
