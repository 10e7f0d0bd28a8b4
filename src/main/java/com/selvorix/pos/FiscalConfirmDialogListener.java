/*
 * Handles the user's answer to a fiscal dialog for the sale ticket held by a FiscalizeCallback,
 * with the work always done on the main thread. A confirmed answer resumes
 * continueFinalizePreFiscal. A declined one forces the ticket's current fiscal number, then either
 * queues the document or marks its cloud status Disabled, and continues with
 * continueFinalizePostFiscal. Off the main thread, the same steps are delegated to
 * FiscalFailureRunnable.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.queue.generic.cEnqueuePendingPeruDocument;

public class FiscalConfirmDialogListener implements inoutMessageBox.OnDialogResult {

    public final FiscalizeCallback callback;

    public FiscalConfirmDialogListener(FiscalizeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Object param, Boolean confirmed) {
        // On the main thread the answer is handled inline. Otherwise it is posted, so the ticket
        // updates and the continuation run on the UI thread.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            psCommon.INSTANCE.getContext();

            if (confirmed) {
                callback.outer.continueFinalizePreFiscal(callback.ticketPayment, confirmed, callback.index, callback.paymentStruct, callback.saleTicket);
                // Returning here keeps the declined-path steps from also running after the
                // pre-fiscal continuation.
                return;
            }

            cTicket.getzTicket().ForceFiscalNumber(callback.saleTicket.GetCabecera().getSerieFiscal(), callback.saleTicket.GetCabecera().getCajaFiscal(), callback.saleTicket.GetCabecera().getNumfiscal());
            // The signature engine picks the route. A non-cloud engine gets the document queued
            // with cEnqueuePendingPeruDocument; a cloud one has the ticket's cloud status set to
            // Disabled.
            if (!cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).isCloud())
                cEnqueuePendingPeruDocument.add(callback.saleTicket, true);
            else
                cTicket.getzTicket().updateTicketCloudStatus(callback.saleTicket, cTicket.ReceiptCloudStatus.Disabled, false);

            // Reached only when confirmed is false, so false is what continueFinalizePostFiscal
            // receives.
            callback.outer.continueFinalizePostFiscal(callback.ticketPayment, confirmed, callback.index, callback.paymentStruct, callback.saleTicket);
        }
        else {
            new Handler(Looper.getMainLooper()).post(new FiscalFailureRunnable(this, confirmed));
        }
    }
}
