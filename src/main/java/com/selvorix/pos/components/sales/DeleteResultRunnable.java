/*
 * Final step of a ticket move, run on the main thread with the result of deleting the source
 * ticket. On failure it shows an error and reports false to the move callback. On success it
 * removes the source from the pending tickets, logs the move, shows a completion message, clears
 * the view's current ticket and reports true.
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

public class DeleteResultRunnable implements Runnable {
    public final DeleteResultCallback deleteResultCallback;
    public final syTickets.syResult result;

    public DeleteResultRunnable(DeleteResultCallback deleteResultCallback, syTickets.syResult result) {
        this.deleteResultCallback = deleteResultCallback;
        this.result = result;
    }

    @Override
    public void run() {
        if (result != syTickets.syResult.syOK) {
            // Here the destination ticket has already been saved but the source could not be
            // deleted; the user sees ERROR_DELETE_TICKET and the callback, when set, receives
            // false.
            pMessage.ShowMessage(deleteResultCallback.deleteTicketCompletion.saveTicketStep.moveTicketCompletion.view.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
            if (deleteResultCallback.deleteTicketCompletion.saveTicketStep.moveTicketCompletion.callback != null) {
                deleteResultCallback.deleteTicketCompletion.saveTicketStep.moveTicketCompletion.callback.completed(false);
            }
        } else {
            // The pending entry is matched by training mode plus the caja and number captured
            // before the delete.
            cTicketsPending.INSTANCE.removeTicketPending(cMainObject.INSTANCE.getTRAINING(), deleteResultCallback.caja, deleteResultCallback.ticketNumber);
            // Zone and table logged are those read from the destination ticket header in
            // MoveTicketCompletion.
            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket moved", "Terminal=" + deleteResultCallback.deleteTicketCompletion.saveTicketStep.moveTicketCompletion.terminal + " Receipt=" + deleteResultCallback.deleteTicketCompletion.saveTicketStep.moveTicketCompletion.receipt + "moved from ZONE= " + deleteResultCallback.deleteTicketCompletion.saveTicketStep.zone + " TABLE=" + deleteResultCallback.deleteTicketCompletion.saveTicketStep.table);
            pMessage.ShowMessage(deleteResultCallback.deleteTicketCompletion.saveTicketStep.moveTicketCompletion.view.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Proceso_finalizado), pEnum.MessageKind.Information, 5, null);
            // Cleared only after a successful delete, so the view stops referring to the removed
            // source ticket.
            deleteResultCallback.deleteTicketCompletion.saveTicketStep.moveTicketCompletion.view.TICKET = null;
            if (deleteResultCallback.deleteTicketCompletion.saveTicketStep.moveTicketCompletion.callback != null) {
                deleteResultCallback.deleteTicketCompletion.saveTicketStep.moveTicketCompletion.callback.completed(true);
            }
        }
    }
}
