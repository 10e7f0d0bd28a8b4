/*
 * Main-thread copy of the answer handling in ReceiptNullAlertDialogResult, posted when the alert
 * reports off the UI thread; it reaches the tickets through handler.task.callback.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.queue.generic.cEnqueuePendingPeruCreditDocument;

public class ReceiptNullAlertPostTask implements Runnable {
    public final ReceiptNullAlertDialogResult handler;
    public final Boolean confirmed;

    public ReceiptNullAlertPostTask(ReceiptNullAlertDialogResult handler, final Boolean confirmed) {
        this.handler = handler;
        this.confirmed = confirmed;
    }

    @Override
    public void run() {
        psCommon.INSTANCE.getContext();

        if (confirmed) {
            handler.task.callback.receipts.doVoid_InternalPreFiscal(handler.task.callback.currentTicket, handler.task.callback.newTicket, handler.task.callback.cloudTicket);
        } else {
            // A new signature object for the configured engine is built only to ask isCloud, which
            // decides how the unsigned void is recorded.
            cSignatureSkeleton signature = cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal());
            if (!signature.isCloud()) {
                cEnqueuePendingPeruCreditDocument.add(handler.task.callback.currentTicket, handler.task.callback.newTicket, true);
            } else {
                cTicket.getzTicket().updateTicketCloudStatus(handler.task.callback.currentTicket,cTicket.ReceiptCloudStatus.Disabled,false);
            }
            // The post-fiscal step runs after either pending record is written, so the void
            // completes even though no signature was obtained.
            handler.task.callback.receipts.doVoid_InternalPostFiscal(handler.task.callback.currentTicket, handler.task.callback.newTicket, handler.task.callback.cloudTicket);
        }
    }
}
