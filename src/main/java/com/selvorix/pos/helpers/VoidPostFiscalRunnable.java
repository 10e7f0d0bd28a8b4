/*
 * Continues a void from the result carried by a ServerErrorVoidDialogResult, with the same
 * branching as VoidMainThreadResultHandler. True calls doVoid_InternalPreFiscal. False queues a
 * pending credit document when the signature is not cloud, or disables the current ticket's cloud
 * status when it is, and then calls doVoid_InternalPostFiscal. The tickets come from
 * dialogResult.task.callback, read when run executes.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.queue.generic.cEnqueuePendingPeruCreditDocument;

public class VoidPostFiscalRunnable implements Runnable {

    public final ServerErrorVoidDialogResult dialogResult;
    /**
     * result is unboxed in run, so a null value throws NullPointerException.
     */
    public final Boolean result;

    public VoidPostFiscalRunnable(ServerErrorVoidDialogResult dialogResult, Boolean result)
    {
        this.dialogResult = dialogResult;
        this.result = result;
    }

    @Override
    public void run() {
        psCommon.INSTANCE.getContext();

        if (this.result)
            this.dialogResult.task.callback.receipts.doVoid_InternalPreFiscal(
                    this.dialogResult.task.callback.currentTicket,
                    this.dialogResult.task.callback.newTicket,
                    this.dialogResult.task.callback.cloudTicket);
        else {
            if (!cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).isCloud())
                cEnqueuePendingPeruCreditDocument.add(
                        this.dialogResult.task.callback.currentTicket,
                        this.dialogResult.task.callback.newTicket, true);
            else
                cTicket.getzTicket().updateTicketCloudStatus(
                        this.dialogResult.task.callback.currentTicket, cTicket.ReceiptCloudStatus.Disabled, false);

            // Post-fiscal handling runs for both signature kinds, after the queue or status
            // change.
            this.dialogResult.task.callback.receipts.doVoid_InternalPostFiscal(
                    this.dialogResult.task.callback.currentTicket,
                    this.dialogResult.task.callback.newTicket,
                    this.dialogResult.task.callback.cloudTicket);
        }
    }
}
