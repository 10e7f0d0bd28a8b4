/*
 * Receives the fetched ticket that is being moved to a target zone and table, and follows one of
 * three paths. With a pending ticket, or with a usable source terminal and number, a second ticket
 * is fetched and the work continues in TicketFetchedCallback. Under the Belgian fiscal engine, the
 * fiscal device is checked first. Otherwise the ticket's zone, table and table name are rewritten,
 * its tariff is changed if the new zone's tariff differs, and it is saved unlocked and unprinted.
 */
package com.selvorix.pos;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.pos.commons.persistence.TicketPending;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.database.cDBTicket;

public class TicketMoveCallback implements cDBTicket.OncCommCompleted {


    public final pPark park;
    /**
     * Source terminal and number, used instead of pending when no pending ticket is given, to pick
     * the ticket fetched on the first path.
     */
    public final String sourceTerminal;
    public final Integer sourceNumber;
    public final TicketPending pending;
    /**
     * Terminal and receipt number that are passed on only for the log entry of a tariff-changing
     * move.
     */
    public final String terminal;
    public final Integer receiptNumber;
    public final String targetZone;
    public final String targetTable;

    @Override
    public void onCompleted(syTickets.syResult resultado, sdTicket ticket) {
        // A null ticket, or any result other than syOK, stops here with the could-not-recover
        // alert.
        if (ticket == null || resultado != syTickets.syResult.syOK) {
            cCommon.ShowAbstractMessageOnUiThread(pPark.contextOf(this.park), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.Error_al_recuperar_el_ticket_), "");
            return;
        }
        // The old zone and table are read before anything changes, so every later step can report
        // where the ticket came from.
        final String strZonaAntigua = ticket.GetCabecera().getZona();
        final String strPuestoAntiguo = ticket.GetCabecera().getPuesto();
        if ((!pBasics.isNotNull(this.sourceTerminal) && this.sourceNumber != 0) || this.pending != null) {
            String strTerminal;
            Integer numero;
            // A pending ticket takes priority. Without one, the source pair is used only when the
            // terminal is non-empty and the number is non-zero; otherwise the cannot-move alert is
            // shown.
            if (this.pending != null) {
                strTerminal = this.pending.getTerminal();
                numero = this.pending.getTicketNumber();
            } else if (pBasics.isNotNullAndEmpty(this.sourceTerminal) && this.sourceNumber != 0) {
                strTerminal = this.sourceTerminal;
                numero = this.sourceNumber;
            } else {
                cCommon.ShowAbstractMessageOnUiThread(pPark.contextOf(this.park), pEnum.MessageKind.Alert, cCommon.getLanguageString(R.string.No_se_puede_mover_el_ticket_), "");
                return;
            }
            cDBTicket.cCommGetTicket commGetTicket = new cDBTicket.cCommGetTicket();
            cDBTicket.cCommGetTicketData get = new cDBTicket.cCommGetTicketData();
            get.CAJA = strTerminal;
            get.CODIGO = numero;
            get.TRAINING = cMainObject.INSTANCE.getTRAINING();
            get.ReadOnly = false;
            // The next step receives the ticket already in hand and its old place, alongside the
            // ticket being fetched.
            commGetTicket.SetOncCommCompleted(new TicketFetchedCallback(this, ticket, strZonaAntigua, strPuestoAntiguo));
            commGetTicket.execute(get);
        } else if (cTicket.getFiscalEngineInternal() == cCore.FISCAL_ENGINES.Belgium) {
            // The Belgian fiscal engine checks the fiscal device status before the ticket is saved
            cPrintParser.IsFiscalDeviceOnline(new FiscalStatusListener(this, ticket, strZonaAntigua, strPuestoAntiguo));
        } else {
            ticket.GetCabecera().setZona(this.targetZone);
            ticket.GetCabecera().setPuesto(this.targetTable);
            // The table row is looked up with normalized codes; if no row matches, the ticket
            // keeps its previous table name.
            ContentValues fila = cTicket.GetPuestoByCodigo(pBasics.Normalize(ticket.GetCabecera().getZona()), pBasics.Normalize(ticket.GetCabecera().getPuesto()));
            if (fila != null) {
                ticket.GetCabecera().setPuesto_Nombre(fila.getAsString("Nombre"));
            }
            // The tariff is compared only when a target zone is given; an empty zone goes straight
            // to the plain save.
            if (pBasics.isNotNullAndEmpty(this.targetZone)) {
                ContentValues aFila = cTicket.GetTarifaByZona(this.targetZone);
                // Example: a ticket on tariff 1 moving to a zone whose tariff row has Codigo 2
                // takes the tariff-change path; equal codes fall through to the plain save.
                if (!pBasics.isEquals(ticket.GetCabecera().getTarifa(), aFila.getAsString("Codigo"))) {
                    final sdTicket ticketAAbrir = ticket;
                    // The save runs in the completion action of the tariff change, so it happens
                    // only after that change finishes. The early return keeps the plain save from
                    // running as well.
                    cTicket.Cambiar_Tarifa_Ticket(ticketAAbrir, aFila.getAsString("Codigo"), null, true, () -> {
                        cDBTicket.cCommSaveTicket commSaveTicket = new cDBTicket.cCommSaveTicket();
                        cDBTicket.cCommSaveTicketData save = new cDBTicket.cCommSaveTicketData();
                        save.TICKET = ticketAAbrir;
                        save.TRAINING = cMainObject.INSTANCE.getTRAINING();
                        save.PRINT = false;
                        save.UNLOCK = true;
                        // This path reports with full before-and-after details, while the plain
                        // save below passes only the old zone and table to MoveSaveTicketCallback.
                        commSaveTicket.SetOncCommCompleted(new SaveMovedTicketCallback(this, this.terminal, this.receiptNumber, strZonaAntigua, strPuestoAntiguo, this.targetZone, this.targetTable));
                        commSaveTicket.execute(save);
                    });
                    return;
                }
            }
            cDBTicket.cCommSaveTicket commSaveTicket = new cDBTicket.cCommSaveTicket();
            cDBTicket.cCommSaveTicketData save = new cDBTicket.cCommSaveTicketData();
            save.TICKET = ticket;
            save.TRAINING = cMainObject.INSTANCE.getTRAINING();
            save.PRINT = false;
            save.UNLOCK = true;
            commSaveTicket.SetOncCommCompleted(new MoveSaveTicketCallback(this, strZonaAntigua, strPuestoAntiguo));
            commSaveTicket.execute(save);
        }
    }

    public TicketMoveCallback(final pPark park, final String sourceTerminal, final Integer sourceNumber, final TicketPending pending, final String terminal, final Integer receiptNumber, final String targetZone, final String targetTable) {
        this.park = park;
        this.sourceTerminal = sourceTerminal;
        this.sourceNumber = sourceNumber;
        this.pending = pending;
        this.terminal = terminal;
        this.receiptNumber = receiptNumber;
        this.targetZone = targetZone;
        this.targetTable = targetTable;
    }
}
