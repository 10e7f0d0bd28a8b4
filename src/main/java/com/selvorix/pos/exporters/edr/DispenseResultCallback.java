/*
 * Turns the outcome of waiting on a dispense into the reply for the original callback. On success
 * it casts the data to PayCompleteStatus, sums the in and out totals from cents into currency
 * units and fills EdrPayCompleteData. Only a positive returned amount counts as success, with code
 * 0; otherwise the user-cancelled text is sent with -2. A failed wait sends the payment error text
 * with -2.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cPayCompleteClasses;

public class DispenseResultCallback implements cExporterEDRPAYCOMPLETE.ResponseCallback {
    public final Dispense owner;
    public final double amount;
    public final cExporterEDRPAYCOMPLETE.ResponseCallback callback;

    public DispenseResultCallback(Dispense owner, double amount, cExporterEDRPAYCOMPLETE.ResponseCallback callback) {
        this.owner = owner;
        this.amount = amount;
        this.callback = callback;
    }

    @Override
    public void onResult(int resultCode, boolean success, Object data) {
        if (success) {
            // When success is true, the cast requires data to be a PayCompleteStatus.
            cPayCompleteClasses.PayCompleteStatus status = (cPayCompleteClasses.PayCompleteStatus) data;
            cExporterEDRPAYCOMPLETE.EdrPayCompleteData edrData = new cExporterEDRPAYCOMPLETE.EdrPayCompleteData();
            edrData.operationResult = "success";
            edrData.referenceId = status.transactionData != null ? status.transactionData.refId : null;
            edrData.amountRequested = amount;
            double inputTotal = 0;
            if (status.transactionData != null && status.transactionData.in != null)
                for (cPayCompleteClasses.Total total : status.transactionData.in.totals)
                    inputTotal += total.value /100.0;

            double outputTotal = 0;
            if (status.transactionData != null && status.transactionData.out != null)
                for (cPayCompleteClasses.Total total : status.transactionData.out.totals)
                    outputTotal += total.value /100.0;

            // Absolute values make the sign of the reported totals irrelevant, so out totals of
            // -500 and -250 still give amountReturned 7.5 and pass the check below.
            edrData.amountEntered = Math.abs(inputTotal);
            edrData.amountReturned = Math.abs(outputTotal);

            if (edrData.amountReturned > 0) {
                owner.owner.SendResponseCallback(callback, true, 0, true, edrData);
            } else {
                String error = cCore.INSTANCE.getMasterLanguageString("EDR_USER_CANCELLED");
                owner.owner.SendResponseCallback(callback, true, -2, false, error);
            }
        } else {
            String error = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT");
            owner.owner.SendResponseCallback(callback, true, -2, false, error);
        }
    }
}
