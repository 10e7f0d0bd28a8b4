/*
 * Receives the sale activity's result for LaroSalePaymentRunnable and passes it to that runnable's
 * callback on the main thread. RESULT_OK forwards the result intent with error code -1, and any
 * other code sends a translated invalid-result-code message.
 */
package com.selvorix.pos.exporters;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.base.common.psCommon;

public class SalePaymentResultCallback implements cExporterPaymentSkeleton.iPaymentGatewayIntentResultCallback {

        public final LaroSalePaymentRunnable runnable;

        public SalePaymentResultCallback(final LaroSalePaymentRunnable argRunnable) {
            this.runnable = argRunnable;
        }

        @Override
        public void onResult(int resultCode, Intent data) {
            // Clears the registration first, so it is gone before the response is dispatched.
            cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(null);
            if (resultCode == AppCompatActivity.RESULT_OK) {
                this.runnable.laro.SendResponseCallback(this.runnable.callback, true, -1, true, data);
            } else {
                this.runnable.laro.SendResponseCallback(this.runnable.callback, true, -1, false, psCommon.INSTANCE.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE"));
            }
        }
    }
