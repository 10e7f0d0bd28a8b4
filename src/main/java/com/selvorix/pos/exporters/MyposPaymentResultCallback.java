/*
 * Runs when the payment activity returns and reports once through the launcher's exporter, always
 * passing the launcher's amount and tip. The code and payload tell the outcomes apart: -1 with a
 * translated message for a cancelled or unexpected result, otherwise the status extra with the
 * whole intent as payload.
 */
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
        // Any result code other than RESULT_OK, RESULT_CANCELED included, ends in the
        // invalid-result message.
        if (resultCode == Activity.RESULT_OK) {
            if (intent == null) {
                this.launcher.exporter.SendResponseCallback(this.launcher.callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("TRANSACTION_CANCELLED"), this.launcher.amount, this.launcher.tip);
            } else {
                // A missing "status" reads as 3, an error status; only 0 counts as success.
                final int intExtra = intent.getIntExtra("status", 3);
                if (intExtra == 0) {
                    this.launcher.exporter.SendResponseCallback(this.launcher.callback, true, intExtra, true, intent, this.launcher.amount, this.launcher.tip);
                } else {
                    // Failed statuses still pass the intent, so the caller can read its extras.
                    this.launcher.exporter.SendResponseCallback(this.launcher.callback, true, intExtra, false, intent, this.launcher.amount, this.launcher.tip);
                }
            }
        } else {
            this.launcher.exporter.SendResponseCallback(this.launcher.callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"), this.launcher.amount, this.launcher.tip);
        }
    }
}
