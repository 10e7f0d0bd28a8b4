package com.selvorix.pos.exporters;

import android.app.Activity;
import android.content.Intent;

import com.selvorix.base.common.psCommon;

/**
 * One-shot handler for the payment activity result that PaymentLauncher registers; it turns the
 * result into a ResponseCallback.
 */
class MyposPaymentResultCallback implements cExporterMYPOS.iPaymentGatewayIntentResultCallback {
    final PaymentLauncher launcher;

    public MyposPaymentResultCallback(final PaymentLauncher launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onResult(final int resultCode, final Intent intent) {
        // Cleared first, so one result is handled only once.
        cExporterMYPOS.setPaymentGatewayIntentResultCallback(null);
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                final PaymentLauncher this$0 = this.launcher;
                this$0.exporter.SendResponseCallback(this$0.callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("TRANSACTION_CANCELLED"), this.launcher.amount, this.launcher.tip);
            } else {
                // A missing "status" reads as 3, an error status; only 0 counts as success.
                final int intExtra = intent.getIntExtra("status", 3);
                if (intExtra == 0) {
                    final PaymentLauncher this$2 = this.launcher;
                    this$2.exporter.SendResponseCallback(this$2.callback, true, intExtra, true, intent, this$2.amount, this.launcher.tip);
                } else {
                    final PaymentLauncher this$3 = this.launcher;
                    this$3.exporter.SendResponseCallback(this$3.callback, true, intExtra, false, intent, this$3.amount, this.launcher.tip);
                }
            }
        } else {
            final PaymentLauncher this$4 = this.launcher;
            this$4.exporter.SendResponseCallback(this$4.callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"), this.launcher.amount, this.launcher.tip);
        }
    }
}
