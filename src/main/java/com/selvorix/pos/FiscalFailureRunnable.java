package com.selvorix.pos;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.queue.generic.cEnqueuePendingPeruDocument;

/**
 * Main-thread replay of the result of FiscalConfirmDialogListener when that result arrives off the
 * main thread.
 */
public class FiscalFailureRunnable implements Runnable {

    public final Boolean confirmed;
    public final FiscalConfirmDialogListener listener;

    public FiscalFailureRunnable(FiscalConfirmDialogListener listener, Boolean confirmed) {

        this.listener = listener;
        this.confirmed = confirmed;
    }

    @Override
    public void run() {

        psCommon.INSTANCE.getContext();

        // A confirmed dialog restarts from the pre-fiscal step and skips forcing the number.
        if (confirmed) {
            listener.callback.fastPayment.continueFinalizePreFiscal(listener.callback.payment, confirmed, listener.callback.number, listener.callback.common, listener.callback.ticket);
            return;
        }

        // When not confirmed, the current fiscal number is forced, the document is queued locally
        // or marked as disabled in the cloud, and finalization continues.
        cTicket.getzTicket().ForceFiscalNumber(listener.callback.ticket.GetCabecera().getSerieFiscal(), listener.callback.ticket.GetCabecera().getCajaFiscal(), listener.callback.ticket.GetCabecera().getNumfiscal());
        if (!cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).isCloud())
            cEnqueuePendingPeruDocument.add(listener.callback.ticket, true);
        else
            cTicket.getzTicket().updateTicketCloudStatus(listener.callback.ticket, cTicket.ReceiptCloudStatus.Disabled, false);

        listener.callback.fastPayment.continueFinalizePostFiscal(listener.callback.payment, confirmed, listener.callback.number, listener.callback.common, listener.callback.ticket);
    }
}
