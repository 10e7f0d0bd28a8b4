/*
 * Finishes a ticket move once the source ticket's delete has returned, and runs on the main
 * looper. A non-OK delete result shows an error and stops. Otherwise it removes the source ticket
 * from the pending list, logs the terminal, receipt and zone and table change, prints a proforma
 * from the joined target ticket's header, and shows a completion message. The park and the move
 * details are reached by walking back through the callback chain that started the join.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.pos.commons.persistence.cTicketsPending;
import com.selvorix.pos.commons.syncro.syTickets;

public class DeleteResultHandler implements Runnable {
  public final DeleteTicketCallback callback;
  public final syTickets.syResult result;

  public DeleteResultHandler(final DeleteTicketCallback callback,
                             final syTickets.syResult result) {
    this.callback = callback;
    this.result = result;
  }

  @Override
  public void run() {
    // Any result other than syOK returns here, so the pending removal, the move log and the
    // proforma print are all skipped.
    if (result != syTickets.syResult.syOK) {
      pMessage.ShowMessage(pPark.contextOf(callback.saveCallback.joinRunnable.printerCheck.query.statusCallback.fetchedCallback.moveCallback.park), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
      return;
    }

    // The caja and ticket number were captured from the source ticket in SaveThenDeleteCallback.
    // The entry removed is therefore the deleted ticket's, under the current training flag.
    cTicketsPending.INSTANCE.removeTicketPending( cMainObject.INSTANCE.getTRAINING(), callback.caja, callback.ticketNumber );

    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket moved", "Terminal=" + callback.saveCallback.terminal + " Receipt=" + String.valueOf(callback.saveCallback.receipt) + "moved from ZONE= " + callback.saveCallback.fromZone + " TABLE=" + callback.saveCallback.fromTable + " moved to ZONE=" + callback.saveCallback.toZone + " TABLE=" + callback.saveCallback.toTable);

    callback.saveCallback.joinRunnable.printerCheck.query.statusCallback.fetchedCallback.moveCallback.park.printProforma(callback.saveCallback.joinRunnable.printerCheck.query.statusCallback.fetchedCallback.moveCallback.park.getOnlyCabecera(callback.saveCallback.targetTicket));

    pMessage.ShowMessage(callback.saveCallback.joinRunnable.printerCheck.query.statusCallback.fetchedCallback.moveCallback.park.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.Proceso_finalizado), pEnum.MessageKind.Information, 5, null);
  }
}
