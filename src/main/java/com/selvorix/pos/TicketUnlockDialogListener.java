/*
 * Handles the first step of unlocking a ticket. After OK on an earlier question it asks a second
 * confirmation. That answer goes to UnlockConfirmListener, which reads caja, codigo and pending
 * from this object to send the unlock request.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.TicketPending;

public class TicketUnlockDialogListener implements pQuestion.OnDialogResult {
    public final pPark park;
    public final TicketPending pending;
    public final String caja;
    /**
     * This boxed Integer is assigned later to the request's CODIGO field.
     */
    public final Integer codigo;

    public TicketUnlockDialogListener(final pPark park, final TicketPending pending, final String caja, final Integer codigo) {
        this.park = park;
        this.pending = pending;
        this.caja = caja;
        this.codigo = codigo;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        // Any answer other than OK ends the unlock with nothing done.
        if (result == pQuestion.DialogResult.OK) {
            pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString("¿Desea desbloquear este ticket2?"),
                    cMainObject.INSTANCE.getContext(),
                    cCommon.getLanguageString("Aceptar"),
                    cCommon.getLanguageString("Cancelar"),
                    new UnlockConfirmListener(this));
        }
    }
}
