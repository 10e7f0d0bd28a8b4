/*
 * Asks, without blocking, whether to create a new ticket at the seat, using the sales screen
 * reached through the table listener. The answer goes to a DialogResultListener, which keeps this
 * object for the later steps.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;

public class ShowNewTicketDialog implements Runnable {
    public final ZoneTableFreeListener tableListener;

    public ShowNewTicketDialog(final ZoneTableFreeListener tableListener) {
        this.tableListener = tableListener;
    }

    @Override
    public void run() {
        pQuestion.RunNoModal(cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string._Desea_crear_un_nuevo_ticket_en_este_puesto__),
                pSales.getContext(tableListener.zoneHandler.sales), new DialogResultListener(this));
    }
}
