/*
 * Finishes a void on the main looper after VoidMainThreadResultHandler gets the dialog result on
 * another thread, repeating that handler's main-thread branch. A true result goes to
 * doVoid_InternalPreFiscal. A false result either queues a credit document or disables the
 * ticket's cloud status, then calls doVoid_InternalPostFiscal. All tickets come from the
 * FiscalizeResultTask callback reached through mainHandler.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.queue.generic.cEnqueuePendingPeruCreditDocument;

public class VoidFiscalResultRunnable implements Runnable {

    public final VoidMainThreadResultHandler mainHandler;
    /**
     * The boxed result is unboxed in run, so it must not be null.
     */
    public final Boolean result;

    public VoidFiscalResultRunnable(VoidMainThreadResultHandler mainHandler, Boolean result)
    {
        this.mainHandler = mainHandler;
        this.result = result;
    }

    @Override
    public void run()
    {
        psCommon.INSTANCE.getContext();
        if (this.result) {
            this.mainHandler.resultTask.callback.receipts.doVoid_InternalPreFiscal(
                    this.mainHandler.resultTask.callback.currentTicket,
                    this.mainHandler.resultTask.callback.newTicket,
                    this.mainHandler.resultTask.callback.cloudTicket);
        } else{
            // The branch follows the fiscal engine's signature: a non-cloud signature queues a
            // pending credit document for the current and new ticket, and a cloud one marks the
            // current ticket's cloud status Disabled.
            if (!cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).isCloud())
                cEnqueuePendingPeruCreditDocument.add(
                        this.mainHandler.resultTask.callback.currentTicket,
                        this.mainHandler.resultTask.callback.newTicket,
                        true);
            else {
                cTicket.getzTicket().updateTicketCloudStatus(
                        this.mainHandler.resultTask.callback.currentTicket, cTicket.ReceiptCloudStatus.Disabled, false);
            }
            this.mainHandler.resultTask.callback.receipts.doVoid_InternalPostFiscal(
                    this.mainHandler.resultTask.callback.currentTicket,
                    this.mainHandler.resultTask.callback.newTicket,
                    this.mainHandler.resultTask.callback.cloudTicket);
        }
    }
}
