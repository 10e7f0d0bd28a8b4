/*
 * Shows, on the main thread, how deleting the source ticket of a join ended. On failure it shows
 * an error. On success it drops the ticket from the pending list, logs the move and shows a
 * finished notice. The park screen's context is reached through the chain deleteCallback,
 * saveCallback, fetchedCallback and moveCallback, so each link must be set.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.syncro.syTickets;

public class JoinDeleteResultRunnable implements Runnable {

    public final JoinDeleteTicketCallback deleteCallback;
    public final syTickets.syResult result;

    public JoinDeleteResultRunnable(JoinDeleteTicketCallback deleteCallback, syTickets.syResult result) {
        this.deleteCallback = deleteCallback;
        this.result = result;
    }

    @Override
    public void run() {
        // Every result other than syOK is treated as failure, and the pending entry is then left
        // in place.
        if (result != syTickets.syResult.syOK) {
            String title = cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario");
            String error = cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET");

            pMessage.ShowMessage(
                    pPark.contextOf(deleteCallback.saveCallback.fetchedCallback.moveCallback.park),
                    title,
                    error,
                    pEnum.MessageKind.Error
            );
        } else {
            // The pending entry is found by training mode, the register and the ticket number held
            // by the delete callback.
            cTicketsPending.INSTANCE.removeTicketPending(
                    cMainObject.INSTANCE.getTRAINING(),
                    deleteCallback.caja,
                    deleteCallback.ticketNumber
            );

            // Terminal, receipt, source zone and table, and target zone and table all come from
            // the save callback, not from the delete callback.
            pLogger.AddSimpleEntry(
                    pLogger.EntryKind.Receipts,
                    "Ticket moved",
                    "Terminal=" + deleteCallback.saveCallback.terminal
                            + " Receipt=" + String.valueOf(deleteCallback.saveCallback.receipt)
                            + "moved from ZONE= " + deleteCallback.saveCallback.fromZone
                            + " TABLE=" + deleteCallback.saveCallback.fromTable
                            + " moved to ZONE=" + deleteCallback.saveCallback.targetZone
                            + " TABLE=" + deleteCallback.saveCallback.targetTable
            );

            // The success notice uses the six-argument form, with 5 and null, while the error path
            // uses the four-argument form.
            pMessage.ShowMessage(
                    pPark.contextOf(deleteCallback.saveCallback.fetchedCallback.moveCallback.park),
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.Proceso_finalizado),
                    pEnum.MessageKind.Information, 5, null
            );
        }
    }
}
