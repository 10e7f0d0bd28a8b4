/*
 * Receives the yes/no result of a message box during a void and carries on with the void on the
 * main thread. On the main looper it branches at once: true calls doVoid_InternalPreFiscal. False
 * first queues a pending credit document for a non-cloud signature, or disables the cloud status
 * for a cloud one, and then calls doVoid_InternalPostFiscal. From any other thread the same work
 * is posted as VoidFiscalResultRunnable, which carries this handler and the result.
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

public class VoidMainThreadResultHandler implements inoutMessageBox.OnDialogResult {

    public final FiscalizeResultTask resultTask;

    public VoidMainThreadResultHandler(FiscalizeResultTask resultTask)
    {
        this.resultTask = resultTask;
    }

    @Override
    public void onResult(Object object, Boolean result) {
        // result is unboxed in both branches or inside the posted runnable, so a null value throws
        // NullPointerException.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            psCommon.INSTANCE.getContext();
            if (result) {
                this.resultTask.callback.receipts.doVoid_InternalPreFiscal(
                        this.resultTask.callback.currentTicket,
                        this.resultTask.callback.newTicket,
                        this.resultTask.callback.cloudTicket);
            } else{
                // The enqueue or status update happens before doVoid_InternalPostFiscal, so that
                // step runs with the ticket already queued or marked.
                if (!cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).isCloud())
                    cEnqueuePendingPeruCreditDocument.add(
                            this.resultTask.callback.currentTicket,
                            this.resultTask.callback.newTicket,
                            true);
                else{
                    cTicket.getzTicket().updateTicketCloudStatus(
                            this.resultTask.callback.currentTicket, cTicket.ReceiptCloudStatus.Disabled, false);
                }
                this.resultTask.callback.receipts.doVoid_InternalPostFiscal(
                        this.resultTask.callback.currentTicket,
                        this.resultTask.callback.newTicket,
                        this.resultTask.callback.cloudTicket);
            }
        } else
            new Handler(Looper.getMainLooper())
                .post(new VoidFiscalResultRunnable(this, result));
    }
}
