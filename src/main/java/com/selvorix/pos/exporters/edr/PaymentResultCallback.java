/*
 * Turns the device's final status after a deposit into a payment result for the waiting caller. On
 * success it casts the data to a status and converts the inserted and returned totals from cents
 * to currency units. It sends an EdrPayCompleteData with code 0 only when money went in and not
 * all of it came back. Otherwise, or when the wait itself failed, it sends code -2 with a
 * localized cancel or error message. Logging through pMessage happens only when the owner's log
 * level allows it.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cPayCompleteClasses;
import com.google.gson.Gson;

public class PaymentResultCallback implements cExporterEDRPAYCOMPLETE.ResponseCallback {
    private final DepositStart owner;
    /**
     * baseAmount and extraAmount are only summed into amountRequested and play no part in deciding
     * whether the payment is valid.
     */
    private final double baseAmount;
    private final double extraAmount;
    private final cExporterEDRPAYCOMPLETE.ResponseCallback callback;

    public PaymentResultCallback(DepositStart owner, double baseAmount, double extraAmount, cExporterEDRPAYCOMPLETE.ResponseCallback callback) {
        this.owner = owner;
        this.baseAmount = baseAmount;
        this.extraAmount = extraAmount;
        this.callback = callback;
    }

    @Override
    public void onResult(int errorCode, boolean success, Object data) {
        if (success) {
            if (owner.owner.isLogLevelEnabled()) {
                String message = data != null ? "PaymentCompleted: " + new Gson().toJson(data) : "PaymentCompleted: ";
                pMessage.AddErrorLog("PayComplete", message, null, false);
            }

            cPayCompleteClasses.PayCompleteStatus status = (cPayCompleteClasses.PayCompleteStatus) data;
            cExporterEDRPAYCOMPLETE.EdrPayCompleteData result = new cExporterEDRPAYCOMPLETE.EdrPayCompleteData();

            result.operationResult = "success";
            result.referenceId = status.transactionData != null ? status.transactionData.refId : null;
            result.amountRequested = baseAmount + extraAmount;

            double insertedVal = 0.0;
            if (status.transactionData != null && status.transactionData.in != null) {
                for (cPayCompleteClasses.Total total : status.transactionData.in.totals) {
                    // Totals are in cents, so values 250 and 50 add up to 3.0.
                    insertedVal += (total.value / 100.0);
                }
            }

            double returnedVal = 0.0;
            if (status.transactionData != null && status.transactionData.out != null) {
                for (cPayCompleteClasses.Total total : status.transactionData.out.totals) {
                    returnedVal += (total.value / 100.0);
                }
            }

            // Taking the absolute value makes the comparison below independent of the sign the
            // device reports.
            result.amountEntered = Math.abs(insertedVal);
            result.amountReturned = Math.abs(returnedVal);

            // Pago válido: se introdujo dinero y no se devolvió todo
            boolean isValidPayment = (result.amountEntered > 0.0 && Math.round(result.amountEntered * 100.0) != Math.round(result.amountReturned * 100.0));

            if (isValidPayment) {
                owner.owner.SendResponseCallback(callback, true, 0, true, result);
            } else {
                cCore core = cCore.INSTANCE;
                String cancelMsg = core.getMasterLanguageString("EDR_USER_CANCELLED");
                // Code -2 separates a cancellation or failed payment from the -1 that the
                // request-error paths use.
                owner.owner.SendResponseCallback(this.callback, true, -2, false, cancelMsg);
            }
        } else {
            if (owner.owner.isLogLevelEnabled()) {
                String message = data != null ? "Payment cancelled or error" + new Gson().toJson(data) : "Payment cancelled or error";
                pMessage.AddErrorLog("PayComplete", message, null, false);
            }

            cCore core = cCore.INSTANCE;
            String errorMsg = core.getMasterLanguageString("EDR_ERROR_PAYMENT");
            owner.owner.SendResponseCallback(this.callback, true, -2, false, errorMsg);
        }
    }
}
