/*
 * Handles the answer to the receipt-is-null alert shown for engines that can sign asynchronously.
 * Yes retries doVoid_InternalPreFiscal. No lets the void finish without a signature: it first
 * queues the documents through cEnqueuePendingPeruCreditDocument for a non-cloud signer, or marks
 * the current ticket's cloud status Disabled for a cloud signer, and then calls
 * doVoid_InternalPostFiscal.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.queue.generic.cEnqueuePendingPeruCreditDocument;

public class ReceiptNullAlertDialogResult implements inoutMessageBox.OnDialogResult {
    public final FiscalizeResultTask task;

    public ReceiptNullAlertDialogResult(FiscalizeResultTask task) {
        this.task = task;
    }

    @Override
    public void onResult(Object dialog, Boolean result) {
        // The dialog may report from another thread. Off the main thread the same work is posted
        // as ReceiptNullAlertPostTask, which repeats this branch, so the two must be kept in step.
        if (Looper.myLooper() == Looper.getMainLooper()){
            psCommon.INSTANCE.getContext();

            if (result) {

                task.callback.receipts.doVoid_InternalPreFiscal(task.callback.currentTicket, task.callback.newTicket, task.callback.cloudTicket);
            } else {
                cSignatureSkeleton signature = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal());
                if (!signature.isCloud()) {
                    cEnqueuePendingPeruCreditDocument.add(task.callback.currentTicket, task.callback.newTicket, true);
                } else {
                    cTicket.getzTicket().updateTicketCloudStatus(task.callback.currentTicket,cTicket.ReceiptCloudStatus.Disabled,false);
                }
                task.callback.receipts.doVoid_InternalPostFiscal(task.callback.currentTicket, task.callback.newTicket, task.callback.cloudTicket);
            }
        } else {
            new Handler(Looper.getMainLooper()).post(new ReceiptNullAlertPostTask(this,result));
        }
    }
}
