/*
 * Turns the result of an operation-status query into the answer for a PayOutTask's caller, sent
 * through the parent's exporter to the wrapped callback. On success it builds an EdrAutomatedData
 * from the status's operation id and totals. It answers with code 0 and that data only when some
 * amount was returned, and otherwise with code -2 and the user-cancelled text. On failure it
 * answers with code -2 and the payment-error text.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;

public class OperationStatusCallback implements cExporterEDRAUTOMATED.ResponseCallback {
    public final PayOutTask payOutTask;
    public final double amountRequested;
    public final cExporterEDRAUTOMATED.ResponseCallback callback;

    public OperationStatusCallback(final PayOutTask payOutTask, final double amountRequested, final cExporterEDRAUTOMATED.ResponseCallback responseCallback) {
        this.payOutTask = payOutTask;
        this.amountRequested = amountRequested;
        this.callback = responseCallback;
    }

    @Override
    public void onResult(int resultCode, boolean success, Object result) {
        String payError;

        if (success) {
            cExporterEDRAUTOMATED.EdrAutomatedOperationStatusResponse status = (cExporterEDRAUTOMATED.EdrAutomatedOperationStatusResponse) result;

            final cExporterEDRAUTOMATED.EdrAutomatedData data = new cExporterEDRAUTOMATED.EdrAutomatedData();
            data.operationResult = "success";
            data.referenceId = status.cashStatus.operationStatus.operationId;
            data.amountRequested = amountRequested;
            // Totals are divided by 100, the inverse of the times-100 scaling PaymentRequestTask
            // applies to amounts, and their sign is dropped: a totalInput of -2550 gives
            // amountEntered 25.5.
            final double amountEntered = status.cashStatus.operationStatus.totalInput / 100.0;
            final double amountReturned = status.cashStatus.operationStatus.totalOutput / 100.0;
            data.amountEntered = Math.abs(amountEntered);
            data.amountReturned = Math.abs(amountReturned);

            if (data.amountReturned > 0)
                payOutTask.parent.exporter.SendResponseCallback(callback,true,0,true,data);
            else
                payOutTask.parent.exporter.SendResponseCallback(callback,true, -2,false, cCore.INSTANCE.getMasterLanguageString("EDR_USER_CANCELLED"));
        } else {
            payError = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT");
            // A String result is appended on a new line after the error text; any other object is
            // left out.
            if (result instanceof String)
                payError = payError + "\n" + (String) result;
            payOutTask.parent.exporter.SendResponseCallback(callback,true, -2,false,payError);
        }
    }
}
