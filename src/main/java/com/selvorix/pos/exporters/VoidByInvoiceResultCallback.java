/*
 * Receives the void activity's result for VoidByInvoiceRunnable and hands it to that runnable's
 * callback. RESULT_OK forwards the intent with error code -1, and any other code sends a
 * translated invalid-result-code text.
 */
package com.selvorix.pos.exporters;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.psCommon;

public class VoidByInvoiceResultCallback implements cExporterPaymentSkeleton.iPaymentGatewayIntentResultCallback {

        public final VoidByInvoiceRunnable runnable;

        public VoidByInvoiceResultCallback( final VoidByInvoiceRunnable argRunnable) {
            this.runnable = argRunnable;
        }

        @Override
        public void onResult(int resultCode, Intent data) {
            if( resultCode == AppCompatActivity.RESULT_OK) {
                this.runnable.laro.SendResponseCallback(this.runnable.callback, true, -1, true, data);
            } else {
                this.runnable.laro.SendResponseCallback(this.runnable.callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
            }
            // Unregisters only after the response is dispatched, the reverse of the order the sale
            // callback uses.
            cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(null);
        }
    }
