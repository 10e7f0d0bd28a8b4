/*
 * Reacts to the delete confirmation question for a pending ticket. On OK the IMPRIMIR_DESCARTES
 * config flag chooses one of two routes. With the flag set it first asks for printer status
 * through DeleteConfirmPrinterStatusHandler. Otherwise it loads the ticket with
 * cTicketViewAdapterV3 and continues in DeleteTicketReadListener. caja and codigo identify the
 * ticket both for that load and for the delete request made later in the chain.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.data.fpRegionData;
import com.selvorix.base.components.devices.fpDevicePrinterStatus;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.components.sales.cTicketViewAdapterV3;

public class DeleteConfirmListener implements pQuestion.OnDialogResult {
    public final TicketDeleteHandler deleteHandler;
    public final TicketPending pending;
    public final String caja;
    public final int codigo;

    public DeleteConfirmListener(final TicketDeleteHandler deleteHandler, final TicketPending pending, final String caja, final int codigo) {
        this.deleteHandler = deleteHandler;
        this.pending = pending;
        this.caja = caja;
        this.codigo = codigo;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        // Cancel, or a null pending ticket, ends the delete flow here with nothing done.
        if (result == pQuestion.DialogResult.OK && this.pending != null) {
            boolean bPrintDiscards = fpRegionData.getConfigBoolean("IMPRIMIR_DESCARTES");

            if (bPrintDiscards) {
                DeleteConfirmPrinterStatusHandler statusHandler = new DeleteConfirmPrinterStatusHandler(this);
                // The printer status handler gets this listener, so the later steps can read caja,
                // codigo and the park screen from it.
                fpDevicePrinterStatus.getPrinterStatusAndQuestion(dDevices.loadDevicePrinter(), statusHandler, pPark.contextOf(deleteHandler.park));
            } else {
                cTicketViewAdapterV3 ticketViewAdapterV3 = new cTicketViewAdapterV3(this.deleteHandler.park.getBaseContext(), true);
                ticketViewAdapterV3.setOnProductoTicketListener(new DeleteTicketReadListener(this));
                // go starts the load for this terminal and code; DeleteTicketReadListener receives
                // the ticket.
                ticketViewAdapterV3.go(this.caja, this.codigo);
            }
        }
    }
}
