/*
 * Runs on the main thread after a move's ticket save completes. A result other than syOK shows an
 * error and completes the move callback with false. syOK logs the move with terminal, receipt,
 * zone and table, shows a confirmation and completes with true. Unlike the delete path, it does
 * not clear the view's TICKET or touch pending tickets, because the saved ticket still has active
 * lines.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.syncro.syTickets;

public class SaveTicketResultRunnable implements Runnable {
    public final SaveTicketCompletionHandler saveHandler;
    public final syTickets.syResult result;

    public SaveTicketResultRunnable(SaveTicketCompletionHandler saveHandler, syTickets.syResult result) {
        this.saveHandler = saveHandler;
        this.result = result;
    }

    @Override
    public void run() {
        if (result != syTickets.syResult.syOK) {
            pMessage.ShowMessage(saveHandler.ticketOperation.moveTicketSave.moveTicketLine.ticketView.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
            if (saveHandler.ticketOperation.moveTicketSave.moveTicketLine.callback != null)
                saveHandler.ticketOperation.moveTicketSave.moveTicketLine.callback.completed(false);
        } else {
            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket moved", "Terminal=" + saveHandler.ticketOperation.moveTicketSave.moveTicketLine.terminal + " Receipt=" + saveHandler.ticketOperation.moveTicketSave.moveTicketLine.receipt + "moved from ZONE= " + saveHandler.ticketOperation.moveTicketSave.zone + " TABLE=" + saveHandler.ticketOperation.moveTicketSave.table);
            pMessage.ShowMessage(saveHandler.ticketOperation.moveTicketSave.moveTicketLine.ticketView.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Proceso_finalizado), pEnum.MessageKind.Information, 5, null);
            // The callback is optional; when none is set, the move ends after the confirmation
            // message.
            if (saveHandler.ticketOperation.moveTicketSave.moveTicketLine.callback != null)
                saveHandler.ticketOperation.moveTicketSave.moveTicketLine.callback.completed(true);
        }
    }
}
