/*
 * Runs on the main thread after a delete finishes and reports the outcome of a ticket move that
 * left the source ticket empty. On failure it shows an error and completes the move callback with
 * false. On success it removes the pending-ticket record, logs the move, shows a confirmation and
 * completes with true. It reaches the view, callback and move details through the chain held by
 * DeleteTicketCompletionHandler.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.syncro.syTickets;

public class DeleteTicketResultRunnable implements Runnable {
    public final DeleteTicketCompletionHandler deleteHandler;
    public final syTickets.syResult result;

    public DeleteTicketResultRunnable(DeleteTicketCompletionHandler deleteHandler, syTickets.syResult result) {
        this.deleteHandler = deleteHandler;
        this.result = result;
    }

    @Override
    public void run() {
        // Any result other than syOK counts as failure, not only specific error codes.
        if (result != syTickets.syResult.syOK) {
            pMessage.ShowMessage(deleteHandler.ticketOperation.moveTicketSave.moveTicketLine.ticketView.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
            if (deleteHandler.ticketOperation.moveTicketSave.moveTicketLine.callback != null)
                deleteHandler.ticketOperation.moveTicketSave.moveTicketLine.callback.completed(false);
        } else {
            // The pending entry is found by the current training flag plus the caja and number
            // captured in the handler.
            cTicketsPending.INSTANCE.removeTicketPending(cMainObject.INSTANCE.getTRAINING(), deleteHandler.caja, deleteHandler.ticketNumber);
            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket moved", "Terminal=" + deleteHandler.ticketOperation.moveTicketSave.moveTicketLine.terminal + " Receipt=" + deleteHandler.ticketOperation.moveTicketSave.moveTicketLine.receipt + "moved from ZONE= " + deleteHandler.ticketOperation.moveTicketSave.zone + " TABLE=" + deleteHandler.ticketOperation.moveTicketSave.table);
            pMessage.ShowMessage(deleteHandler.ticketOperation.moveTicketSave.moveTicketLine.ticketView.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Proceso_finalizado), pEnum.MessageKind.Information, 5, null);
            // TICKET is cleared before the callback runs, so the callback sees a view with no
            // ticket loaded. The save path in SaveTicketResultRunnable leaves TICKET in place.
            deleteHandler.ticketOperation.moveTicketSave.moveTicketLine.ticketView.TICKET = null;
            if (deleteHandler.ticketOperation.moveTicketSave.moveTicketLine.callback != null)
                deleteHandler.ticketOperation.moveTicketSave.moveTicketLine.callback.completed(true);
        }
    }
}
