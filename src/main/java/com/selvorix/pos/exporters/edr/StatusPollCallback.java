/*
 * Handles each status reply while a cash operation is being polled, and decides whether to finish,
 * update the shown amounts or poll again. The final statuses COMPLETED, ABORTED and
 * COMPLETED_WITH_ERRORS end the operation through the owner's response callback. Any other status,
 * a failed reply or a null result waits a second and asks the owner, from the main thread, to poll
 * again, until the task's timeout elapses and -100 is reported. All state comes from the task, so
 * every round shares the same start time, timeout and caller callback.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;

import java.util.Date;

public class StatusPollCallback implements cExporterEDRAUTOMATED.ResponseCallback {
    public final SendTestCommandTask task;

    /**
     * Converts the reply's hundredths into positive units for the dialog; for example, input 2500
     * and output -500 show 25.0 entered and 5.0 returned.
     */
    private void updateAmounts(cExporterEDRAUTOMATED.EdrAutomatedOperationStatusResponse responseData, double totalAmount) {
        double ti = responseData.cashStatus.operationStatus.totalInput / 100.0;
        double to  = responseData.cashStatus.operationStatus.totalOutput / 100.0;

        ti = Math.abs(ti);
        to = Math.abs(to);

        task.owner.setDialogAmountValues(totalAmount, ti,to);

    }

    /**
     * Hands control back to the owner's wait routine with the original start time, so the deadline
     * does not reset between rounds; this is used after a failed reply.
     */
    private void retryStatusCheck(String commandName, double timeoutMs, Date startTime, boolean isRetry, double totalAmount, String operationCode, boolean cancelable, cExporterEDRAUTOMATED.ResponseCallback callback) {
        if (task.owner.isLogLevelEnabled()) {
            pMessage.AddErrorLog("AtCash", "retrying "+commandName+" transaction get status as polling is alive", null, false);
        }

        task.owner.waitForCommandComplete_internal(timeoutMs, startTime, isRetry, totalAmount,  operationCode, commandName, cancelable, callback);
    }

    /**
     * Same hand-back as retryStatusCheck, used after a non-final status.
     */
    private void retryStatus(String commandName, double timeoutMs, Date startTime, boolean isRetry, double totalAmount, String operationCode, boolean cancelable, cExporterEDRAUTOMATED.ResponseCallback callback) {
        if (task.owner.isLogLevelEnabled()) {
            pMessage.AddErrorLog("AtCash", "retrying "+commandName+" transaction get status as polling is alive", null, false);
        }

        task.owner.waitForCommandComplete_internal(timeoutMs, startTime, isRetry, totalAmount, operationCode, commandName, cancelable, callback);
    }

    public StatusPollCallback(SendTestCommandTask task) {
        this.task = task;
    }

    @Override
    public void onResult(int code, boolean success, Object results) {
        if (!success || results == null) {
            if (task.owner.isLogLevelEnabled()) {
                pMessage.AddErrorLog("AtCash", "polling for "+task.operationName+" transaction failed. Retrying", null, false);
            }
            try{
                // Elapsed milliseconds since the operation began: start 10:00:00 and now 10:00:31
                // give 31000, which with a 30000 timeout ends polling.
                double delta = new Date().getTime() - task.startTime.getTime();
                if (delta >= task.timeoutMs) {
                    if (task.owner.isLogLevelEnabled()) {
                        pMessage.AddErrorLog("AtCash", "polling for "+task.operationName+" transaction exceeded timeout. Finalizing as cancelled", null, false);
                    }
                    // Code -100 with no payload marks a timeout, and the caller gets success
                    // false.
                    task.owner.SendResponseCallback(task.callback, true, -100, false, null);
                }
                else {
                    // wait a second, then poll again from the main thread
                    Thread.sleep(1000);
                    new Handler(Looper.getMainLooper()).post(() -> retryStatusCheck(task.operationName, task.timeoutMs, task.startTime, task.isRetry, task.totalAmount, task.operationCode, task.cancelable, task.callback));
                }

            }
            catch (Exception e) {
                // An interrupted sleep or any other failure ends polling with code -1 and the
                // exception message.
                task.owner.SendResponseCallback(task.callback, true, -1, false, e.getMessage());
            }
        } else {
            cExporterEDRAUTOMATED.EdrAutomatedOperationStatusResponse response = (cExporterEDRAUTOMATED.EdrAutomatedOperationStatusResponse) results;
            if (response != null) {
                task.owner.logExtended("Waiting ... "+response.cashStatus.operationStatus.status);
            }

            // Null results are handled above as a failed poll, so response is set here.
            if (pBasics.isEquals(response.cashStatus.operationStatus.status, "COMPLETED")) {
                if (task.owner.isLogLevelEnabled()) {
                    pMessage.AddErrorLog("AtCash", "detected 'COMPLETED' status. "+task.operationName+" transaction is now completed", null, false);
                }
                task.owner.SendResponseCallback(task.callback, true, 0, true, response);
            } else if (pBasics.isEquals(response.cashStatus.operationStatus.status, "ABORTED")) {
                if (task.owner.isLogLevelEnabled()) {
                    pMessage.AddErrorLog("AtCash", "detected 'ABORTED' status. "+task.operationName+" transaction is now cancelled", null, false);
                }
                // An abort is reported with code 0 and a success flag equal to the task's
                // cancelable setting.
                task.owner.SendResponseCallback(task.callback, true, 0, task.cancelable, response);
            } else if (pBasics.isEquals(response.cashStatus.operationStatus.status, "COMPLETED_WITH_ERRORS")) {
                String msg="";
                if (response.cashStatus.operationStatus.errors != null) {
                    // Three known error names are replaced by localized text from key
                    // "error_atcash_" plus the name, and others are kept verbatim, each on its own
                    // line. For example, [NvNotEnoughMoney, X] gives that key's text, then "X".
                    for (String s : response.cashStatus.operationStatus.errors) {
                        if (pBasics.isEquals("HopperNotEnoughMoney", s) || pBasics.isEquals("NvNotEnoughMoney", s) || pBasics.isEquals("IncompleteOperation", s)) {
                            msg += psCommon.INSTANCE.getMasterLanguageString("error_atcash_"+s)+"\n";
                        } else {
                            msg += s + "\n";
                        }
                    }
                }
                if (task.owner.isLogLevelEnabled()) {
                    pMessage.AddErrorLog("AtCash", "detected 'COMPLETED_WITH_ERRORS' status. "+task.operationName+" transaction is now cancelled with message: "+msg, null, false);
                }
                // Completion with errors is reported as code 0 but unsuccessful, carrying the
                // joined message; the message is empty when no errors were listed.
                task.owner.SendResponseCallback(task.callback, true, 0, false, msg);
            } else {
                try {
                    double delta = new Date().getTime() - task.startTime.getTime();
                    if (delta >= task.timeoutMs) {
                        if (task.owner.isLogLevelEnabled()) {
                            pMessage.AddErrorLog("AtCash", "polling for "+task.operationName+" transaction exceeded timeout. Finalizing as cancelled", null, false);
                        }
                        task.owner.SendResponseCallback(task.callback, true, -100, false, null);
                    } else {
                        // Only a STARTED status refreshes the dialog amounts; other pending
                        // statuses just wait.
                        if (pBasics.isEquals(response.cashStatus.operationStatus.status, "STARTED")) {
                            new Handler(Looper.getMainLooper()).post(() -> updateAmounts(response, task.totalAmount));
                        }
                        // The one-second pause blocks the thread delivering this reply before the
                        // next round is posted.
                        Thread.sleep(1000);
                        new Handler(Looper.getMainLooper()).post(() -> retryStatus(task.operationName, task.timeoutMs, task.startTime, task.isRetry, task.totalAmount, task.operationCode, task.cancelable,task.callback));
                    }
                } catch (Exception e) {
                    task.owner.SendResponseCallback(task.callback, true, -1, false, e.getMessage());
                }
            }
        }
    }
}
