/*
 * Answers the park screen's cancellation callback. onAccepted decides whether a pending ticket may
 * be deleted and asks for confirmation. onUnlock passes the unlock straight to the park screen. A
 * confirmation continues in DeleteConfirmListener with the same caja, codigo and pending ticket.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.TicketPending;

public class TicketDeleteHandler implements com.selvorix.pos.pPark.CancellationCallback {
    public final pPark park;

    public TicketDeleteHandler(final pPark park) {
        this.park = park;
    }

    @Override
    public void onAccepted(String caja, int codigo, TicketPending pending) {
        // The question is asked when doCheckPendingTicket returns false, or for any external order
        // whatever it returns; otherwise the cant_delete_paid_receipt alert is shown.
        if (!pPark.doCheckPendingTicket(this.park, pending) || pending.isExternalOrder()) {
            String question = cCommon.getLanguageString(R.string.deseaeliminarticket);

            // A paid external order gets a different question text.
            if (this.park.isExternalOrderPaid(pending)) {
                question = cCommon.getLanguageString(R.string.deseaeliminarticketpaid);
            }
            // The question is non-modal, so the answer arrives later in
            // DeleteConfirmListener.onResult.
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    question,
                    cMainObject.INSTANCE.getContext(),
                    cCommon.getLanguageString("Aceptar"),
                    cCommon.getLanguageString("Cancelar"),
                    new DeleteConfirmListener(this, pending, caja, codigo));
        } else {
            pMessage.ShowMessage(this.park.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.cant_delete_paid_receipt),pEnum.MessageKind.Alert);
        }
    }

    @Override
    public void onUnlock(String caja, int codigo, TicketPending pending) {
        this.park.unlockTicketFinal(caja, codigo, pending);
    }
}
