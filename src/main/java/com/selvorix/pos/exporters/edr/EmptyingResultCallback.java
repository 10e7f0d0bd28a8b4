/*
 * Turns the final status of an emptying operation into an EdrAutomatedData summary, or into a
 * localized error, and forwards either to the wrapped callback through the owner reached via the
 * emptying runnable.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;

public class EmptyingResultCallback implements cExporterEDRAUTOMATED.ResponseCallback {
    public final EmptyingRunnable emptying;
    public final cExporterEDRAUTOMATED.ResponseCallback callback;

    public EmptyingResultCallback(EmptyingRunnable emptyingRunnable, cExporterEDRAUTOMATED.ResponseCallback callback) {
        this.emptying = emptyingRunnable;
        this.callback = callback;
    }

    @Override
    public void onResult(int code, boolean success, Object results) {
        if (success) {
            // On success the results must be a status response with cash and operation status
            // filled in; the cast and field reads fail otherwise.
            cExporterEDRAUTOMATED.EdrAutomatedOperationStatusResponse data = (cExporterEDRAUTOMATED.EdrAutomatedOperationStatusResponse) results;
            cExporterEDRAUTOMATED.EdrAutomatedData result = new cExporterEDRAUTOMATED.EdrAutomatedData();
            result.operationResult = "success";
            result.referenceId = data.cashStatus.operationStatus.operationId;
            result.amountRequested = 0;
            // Amounts arrive in hundredths and may be negative, so -450 becomes 4.5; nothing is
            // requested for an emptying, hence the zero above.
            double amountEntered = data.cashStatus.operationStatus.totalInput / 100.0;
            double amountReturned = data.cashStatus.operationStatus.totalOutput / 100.0;
            result.amountEntered = Math.abs(amountEntered);
            result.amountReturned = Math.abs(amountReturned);
            emptying.loginCallback.edr.SendResponseCallback(this.callback, true, 0, true, result);
        } else {
            String error = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_EMPTYING");
            if (results instanceof String) {
                error += "\n"+((String)results);
            }
            emptying.loginCallback.edr.SendResponseCallback(this.callback, true, -2, false, error);
        }
    }
}
