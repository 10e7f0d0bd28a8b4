/*
 * Handles a fiscal dialog answer the same way as FiscalConfirmDialogListener, but off the main
 * thread it posts an inline lambda running those steps rather than a FiscalFailureRunnable. In
 * either case a confirmed answer continues pre-fiscal finalization for the FiscalizeCallback's
 * sale ticket. A declined one forces its fiscal number, then queues the document or disables its
 * cloud status depending on the signature engine, and continues post-fiscal finalization.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.queue.generic.cEnqueuePendingPeruDocument;

public class FiscalMainThreadDialogListener implements inoutMessageBox.OnDialogResult {

    public final FiscalizeCallback callback;

    public FiscalMainThreadDialogListener(FiscalizeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Object param, Boolean confirmed) {
        // Already on the main thread, the answer is applied directly without posting.
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            psCommon.INSTANCE.getContext();

            if (confirmed) {
                callback.outer.continueFinalizePreFiscal(callback.ticketPayment, confirmed, callback.index, callback.paymentStruct, callback.saleTicket);
                return;
            }

            // ForceFiscalNumber gets the series, CajaFiscal and Numfiscal currently stored on the
            // sale ticket's GetCabecera.
            cTicket.getzTicket().ForceFiscalNumber(callback.saleTicket.GetCabecera().getSerieFiscal(), callback.saleTicket.GetCabecera().getCajaFiscal(), callback.saleTicket.GetCabecera().getNumfiscal());
            if (!cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).isCloud())
                cEnqueuePendingPeruDocument.add(callback.saleTicket, true);
            else
                cTicket.getzTicket().updateTicketCloudStatus(callback.saleTicket, cTicket.ReceiptCloudStatus.Disabled, false);

            // Only the declined answer gets here, so confirmed passes false.
            callback.outer.continueFinalizePostFiscal(callback.ticketPayment, confirmed, callback.index, callback.paymentStruct, callback.saleTicket);
        }
        else {
            // The lambda captures callback and confirmed and needs no looper check, since work
            // posted to the main looper runs on the main thread.
            new Handler(Looper.getMainLooper()).post(() -> {
                psCommon.INSTANCE.getContext();

                if (confirmed) {
                    callback.outer.continueFinalizePreFiscal(callback.ticketPayment, confirmed, callback.index, callback.paymentStruct, callback.saleTicket);
                    // Returning after the pre-fiscal continuation keeps the declined-path steps
                    // below from also running.
                    return;
                }

                cTicket.getzTicket().ForceFiscalNumber(callback.saleTicket.GetCabecera().getSerieFiscal(), callback.saleTicket.GetCabecera().getCajaFiscal(), callback.saleTicket.GetCabecera().getNumfiscal());
                // A non-cloud engine queues the document for later handling; a cloud engine marks
                // the ticket's cloud status Disabled.
                if (!cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).isCloud())
                    cEnqueuePendingPeruDocument.add(callback.saleTicket, true);
                else
                    cTicket.getzTicket().updateTicketCloudStatus(callback.saleTicket, cTicket.ReceiptCloudStatus.Disabled, false);

                callback.outer.continueFinalizePostFiscal(callback.ticketPayment, confirmed, callback.index, callback.paymentStruct, callback.saleTicket);
            });
        }
    }
}
