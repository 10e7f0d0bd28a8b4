/*
 * Handles the answer to the server-not-found dialog for engines that can sign asynchronously. Yes
 * retries doVoid_InternalPreFiscal. No records the void as pending, by queuing the documents for a
 * non-cloud signer or setting the current ticket's cloud status to Disabled for a cloud signer,
 * and then finishes it through doVoid_InternalPostFiscal.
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

public class ServerErrorVoidDialogResult implements inoutMessageBox.OnDialogResult {
    public final FiscalizeResultTask task;

    public ServerErrorVoidDialogResult(FiscalizeResultTask task) {
        this.task = task;
    }

    @Override
    public void onResult(Object dialog, Boolean result) {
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
            // Off the main thread the answer is posted as VoidPostFiscalRunnable together with the
            // Boolean result, so the retry or pending path runs on the UI thread.
            new Handler(Looper.getMainLooper()).post(new VoidPostFiscalRunnable(this,result));
        }
    }
}
