/*
 * Handles one status reply in the loop that waits for a device command to finish. A failed reply
 * or a null status ends the wait with the localized VNE_ERROR text. An IDLE state ends it with
 * success and the status, and elapsed time at or past the timeout ends it with code -1 and null
 * data. Otherwise it refreshes the dialog amounts during DEPOSIT or DISPENSE, sleeps half a second
 * and posts the next round to the main looper. Each round reuses the same start time, so the
 * timeout covers the whole wait and not each round.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cPayCompleteClasses;

import java.util.Date;

public class WaitStatusCallback implements cExporterEDRPAYCOMPLETE.ResponseCallback {

    private final WaitForCommandRunnable runnable;

    public WaitStatusCallback(WaitForCommandRunnable runnable) {
        this.runnable = runnable;
    }

    /**
     * Totals are in cents, so inserted totals of 1000 and 200 show as 12.0. Taking the absolute
     * value keeps the shown amounts positive whatever sign the device reports.
     */
    private void updateDialogAmounts(cPayCompleteClasses.PayCompleteStatus status, double currentAmount) {
        double insertedVal = 0.0;
        if (status.transactionData != null && status.transactionData.in != null) {
            for (cPayCompleteClasses.Total total : status.transactionData.in.totals) {
                insertedVal += (total.value / 100.0);
            }
        }

        double returnedVal = 0.0;
        if (status.transactionData != null && status.transactionData.out != null) {
            for (cPayCompleteClasses.Total total : status.transactionData.out.totals) {
                returnedVal += (total.value / 100.0);
            }
        }

        insertedVal = Math.abs(insertedVal);
        returnedVal = Math.abs(returnedVal);

        // currentAmount is the amount the wait was started with, passed through unchanged.
        runnable.exporter.setDialogAmountValues(currentAmount, insertedVal, returnedVal);
    }

    private void continueWaiting(double timeoutMillis, Date startTime, String refId, boolean checkOnly, double amount, cExporterEDRPAYCOMPLETE.ResponseCallback callback) {
        runnable.exporter.waitForCommandComplete_internal(timeoutMillis, startTime, refId, checkOnly, amount, callback);
    }

    @Override
    public void onResult(int errorCode, boolean success, Object data) {
        if (success) {
            cPayCompleteClasses.PayCompleteStatus status = (cPayCompleteClasses.PayCompleteStatus) data;

            if (status != null) {
                runnable.exporter.logExtendedState("Waiting ... " + status.state + " - " + status.commandEnd);
            } else {
                String errorMsg = cComponentsCommon.INSTANCE.getMasterLanguageString("VNE_ERROR");
                runnable.exporter.SendResponseCallback(runnable.callback, true, -1, false, errorMsg);
                return;
            }

            // --- VERIFICACIÓN DE ÉXITO ---
            if (pBasics.isEquals(status.state, "IDLE")) {
                runnable.exporter.SendResponseCallback(runnable.callback, true, 0, true, status);
                return;
            }

            // --- VERIFICACIÓN DE TIMEOUT ---
            try {
                // Elapsed time is measured from the first round's start time. With a 60000 ms
                // timeout, a reply arriving 60200 ms after the start ends the wait.
                double elapsed = (new Date().getTime() - runnable.startTime.getTime());

                if (elapsed >= runnable.timeoutMillis) {
                    runnable.exporter.SendResponseCallback(runnable.callback, true, -1, false, null);
                    return;
                }

                // --- LÓGICA DE PROGRESO (DEPOSIT / DISPENSE) ---
                if (pBasics.isEquals(status.state, "DEPOSIT") || pBasics.isEquals(status.state, "DISPENSE")) {
                    new Handler(Looper.getMainLooper()).post(() -> updateDialogAmounts(status, runnable.amount));
                }

                // --- ESPERAR Y REINTENTAR ---
                Thread.sleep(500);

                new Handler(Looper.getMainLooper()).post(() -> continueWaiting(runnable.timeoutMillis, runnable.startTime, runnable.refId, runnable.checkOnly, runnable.amount, runnable.callback));

            } catch (Exception e) {
                runnable.exporter.SendResponseCallback(runnable.callback, true, -1, false, e.getMessage());
            }

        } else {
            String errorMsg = cComponentsCommon.INSTANCE.getMasterLanguageString("VNE_ERROR");
            runnable.exporter.SendResponseCallback(runnable.callback, true, -1, false, errorMsg);
        }
    }
}
