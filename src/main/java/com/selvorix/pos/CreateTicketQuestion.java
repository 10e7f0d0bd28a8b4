/*
 * Shows the non-modal create-ticket question on the sales screen's context, with title and text
 * from language resources. TableFreeListener posts it to the main thread, and the answer goes to a
 * CreateTicketDialogResult that points back here.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;

public class CreateTicketQuestion implements Runnable {
    public final TableFreeListener listener;

    public CreateTicketQuestion(TableFreeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__), pSales.getContext(this.listener.sales), new CreateTicketDialogResult(this));
    }
}
