/*
 * Handles the gateway's reply to a request sent by CompleteRequestTask and reports the outcome to
 * that task's callback.
 */
package com.selvorix.pos.exporters;

import android.content.Intent;

import com.selvorix.base.common.psCommon;

public class CompleteResultCallback implements cExporterPaymentSkeleton.iPaymentGatewayIntentResultCallback {

    private final CompleteRequestTask task;

    public CompleteResultCallback(final CompleteRequestTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int resultCode, Intent intent) {
        // Cleared first so that a later gateway reply is not routed to this finished request.
        cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(null);
        // Result code 0 passes the reply Intent on as a success. Any other code reports failure
        // with the localized INVALID_PAYMENT_RESULTCODE text.
        if(resultCode == 0) {
            task.outer.SendResponseCallback(task.callback, true, -1, true, intent);
        } else {
            psCommon myCommon = psCommon.INSTANCE;
            String errorMessage = myCommon.getMasterLanguageString("INVALID_PAYMENT_RESULTCODE");
            task.outer.SendResponseCallback(task.callback, true, -1, false, errorMessage);
        }
    }
}
