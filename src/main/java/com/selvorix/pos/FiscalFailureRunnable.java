/*
 * Carries a fiscal dialog answer from FiscalConfirmDialogListener onto the main thread and applies
 * it there, using the same steps that listener runs inline. Confirmed resumes pre-fiscal
 * finalization. Declined forces the fiscal number, queues the document or disables its cloud
 * status, then resumes post-fiscal finalization.
 */
package com.selvorix.pos;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.queue.generic.cEnqueuePendingPeruDocument;

public class FiscalFailureRunnable implements Runnable {

    /**
     * Boxed Boolean: a null value would throw a NullPointerException when unboxed by the if
     * (confirmed) test in run.
     */
    public final Boolean confirmed;
    public final FiscalConfirmDialogListener listener;

    public FiscalFailureRunnable(FiscalConfirmDialogListener listener, Boolean confirmed) {

        this.listener = listener;
        this.confirmed = confirmed;
    }

    @Override
    public void run() {

        psCommon.INSTANCE.getContext();

        if (confirmed) {
            listener.callback.outer.continueFinalizePreFiscal(listener.callback.ticketPayment, confirmed, listener.callback.index, listener.callback.paymentStruct, listener.callback.saleTicket);
            // The return stops the declined-path steps from running after the pre-fiscal
            // continuation.
            return;
        }

        cTicket.getzTicket().ForceFiscalNumber(listener.callback.saleTicket.GetCabecera().getSerieFiscal(), listener.callback.saleTicket.GetCabecera().getCajaFiscal(), listener.callback.saleTicket.GetCabecera().getNumfiscal());
        // A non-cloud signature engine queues the sale ticket; a cloud engine gets its cloud
        // status set to Disabled instead.
        if (!cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).isCloud())
            cEnqueuePendingPeruDocument.add(listener.callback.saleTicket, true);
        else
            cTicket.getzTicket().updateTicketCloudStatus(listener.callback.saleTicket, cTicket.ReceiptCloudStatus.Disabled, false);

        // confirmed is always false here, since the true case returned above.
        listener.callback.outer.continueFinalizePostFiscal(listener.callback.ticketPayment, confirmed, listener.callback.index, listener.callback.paymentStruct, listener.callback.saleTicket);
    }
}
