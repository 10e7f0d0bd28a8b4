/*
 * Receives the target ticket loaded for a move and picks the path by fiscal engine. A missing
 * ticket or a non-syOK result shows a retrieval error on the UI thread and stops. With the Belgian
 * engine it first checks whether the fiscal device is online through FiscalStatusCallback.
 * Otherwise it asks the park to join the source ticket into the loaded one and, if the join
 * succeeds, saves the loaded ticket with SaveTicketCallback, which then deletes the source.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cDBTicket;

public class TicketFetchedCallback implements cDBTicket.OncCommCompleted {

    public final TicketMoveCallback moveCallback;
    public final sdTicket sourceTicket;
    public final String fromZone;
    public final String fromTable;

    public TicketFetchedCallback(TicketMoveCallback moveCallback, sdTicket sourceTicket,
                          String fromZone, String fromTable) {
        this.moveCallback = moveCallback;
        this.sourceTicket = sourceTicket;
        this.fromZone = fromZone;
        this.fromTable = fromTable;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // The null ticket is checked together with the result, so every later step can rely on a
        // non-null ticket.
        if (ticket == null || result != syTickets.syResult.syOK) {
            cCommon.ShowAbstractMessageOnUiThread(
                    pPark.contextOf(moveCallback.park),
                    pEnum.MessageKind.Alert,
                    cCommon.getLanguageString(R.string.Error_al_recuperar_el_ticket_),
                    ""
            );
            return;
        }

        // The Belgian fiscal engine requires the fiscal device to be online first
        if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            // The loaded ticket goes into FiscalStatusCallback so the steps after the device check
            // can work on it.
            cPrintParser.IsFiscalDeviceOnline(new FiscalStatusCallback(this, ticket));
        } else {
            // joinTickets reports through a boolean callback, and the save is started only from
            // there, once the join has finished.
            moveCallback.park.joinTickets(
                    sourceTicket,
                    ticket,
                    success -> {
                        // On false nothing more happens: the target is not saved and the source is
                        // not deleted.
                        if (success) {
                            cDBTicket.cCommSaveTicket saveCommand = new cDBTicket.cCommSaveTicket();
                            cDBTicket.cCommSaveTicketData saveData = new cDBTicket.cCommSaveTicketData();
                            // The loaded target ticket is saved, not the source.
                            saveData.TICKET = ticket;
                            saveData.TRAINING = cMainObject.INSTANCE.getTRAINING();
                            saveData.PRINT = false;
                            saveData.UNLOCK = true;

                            // SaveTicketCallback gets the source ticket and the move details, so
                            // it can delete the source and pass on what was moved.
                            saveCommand.SetOncCommCompleted(new SaveTicketCallback(
                                    this, sourceTicket,
                                    moveCallback.terminal, moveCallback.receiptNumber,
                                    fromZone, fromTable,
                                    moveCallback.targetZone, moveCallback.targetTable
                            ));
                            saveCommand.execute(saveData);
                        }
                    }
            );
        }
    }
}
