package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.fiscalization.signatures.cSignatureSkeleton;
import com.selvorix.pos.queue.generic.cEnqueuePendingPeruDocument;

/**
 * Same decision logic as FiscalConfirmDialogListener, but the off-main path posts an inline lambda
 * instead of a separate runnable.
 */
public class FiscalMainThreadDialogListener implements inoutMessageBox.OnDialogResult {

    public final FiscalizeCallback callback;

    public FiscalMainThreadDialogListener(FiscalizeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onResult(Object param, Boolean confirmed) {
        if (Looper.myLooper() == Looper.getMainLooper())
        {
            psCommon.INSTANCE.getContext();

            // Confirmed means retry the pre-fiscal step; the return stops the forced-number path
            // from running as well.
            if (confirmed) {
                callback.fastPayment.continueFinalizePreFiscal(callback.payment, confirmed, callback.number, callback.common, callback.ticket);
                return;
            }

            // The number is forced before queueing or marking the cloud status, so those steps see
            // the final numbering.
            cTicket.getzTicket().ForceFiscalNumber(callback.ticket.GetCabecera().getSerieFiscal(), callback.ticket.GetCabecera().getCajaFiscal(), callback.ticket.GetCabecera().getNumfiscal());
            if (!cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).isCloud())
                cEnqueuePendingPeruDocument.add(callback.ticket, true);
            else
                cTicket.getzTicket().updateTicketCloudStatus(callback.ticket, cTicket.ReceiptCloudStatus.Disabled, false);

            callback.fastPayment.continueFinalizePostFiscal(callback.payment, confirmed, callback.number, callback.common, callback.ticket);
        }
        else {
            // Copy of the main-thread branch run through the main looper; edits must be applied to
            // both.
            new Handler(Looper.getMainLooper()).post(() -> {
                psCommon.INSTANCE.getContext();

                if (confirmed) {
                    callback.fastPayment.continueFinalizePreFiscal(callback.payment, confirmed, callback.number, callback.common, callback.ticket);
                    return;
                }

                cTicket.getzTicket().ForceFiscalNumber(callback.ticket.GetCabecera().getSerieFiscal(), callback.ticket.GetCabecera().getCajaFiscal(), callback.ticket.GetCabecera().getNumfiscal());
                if (!cSignatureSkeleton.instantiateSignature(cCommon.getFiscalEngineInternal()).isCloud())
                    cEnqueuePendingPeruDocument.add(callback.ticket, true);
                else
                    cTicket.getzTicket().updateTicketCloudStatus(callback.ticket, cTicket.ReceiptCloudStatus.Disabled, false);

                callback.fastPayment.continueFinalizePostFiscal(callback.payment, confirmed, callback.number, callback.common, callback.ticket);
            });
        }
    }
}
