/*
 * Shows the same non-modal create-ticket question for TableFreeListenerAlt, and sends the answer
 * to a CreateTicketDialogResultAlt that holds this object to reach the listener.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;

public class CreateTicketQuestionAlt implements Runnable {
    public final TableFreeListenerAlt listener;

    public CreateTicketQuestionAlt(TableFreeListenerAlt listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__), pSales.getContext(this.listener.sales), new CreateTicketDialogResultAlt(this));
    }
}
