/*
 * Continues creating a ticket once the view has shown it. It logs the new receipt, sets the
 * header's comensales from the rate's DefaultComensales, and requests the out-of-stock list for
 * the selected company and store. The answer goes to OutOfStockResultHandler, which carries this
 * listener and the askComensales flag into the customer and phone dialogs that follow.
 */
package com.selvorix.pos.components.sales;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pLogger;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.setup.cOutOfStock;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;

public class ShowTicketContinueListener implements cTicketView.IShowTicketListener {

    public final TicketCreationListener creationListener;
    public final sdTicket ticket;

    public ShowTicketContinueListener(TicketCreationListener creationListener, sdTicket ticket) {
        this.creationListener = creationListener;
        this.ticket = ticket;
    }

    @Override
    public void Continue(boolean bShowAllTicket) {
        // When bShowAllTicket is false, nothing happens and no callback is made.
        if (bShowAllTicket) {
            if (this.creationListener.ticketView.cMV != null)
                this.creationListener.ticketView.cMV.setPage("*");
            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "New ticket created", "Terminal=" + this.ticket.GetCabecera().getCaja() + "; Receipt=" + this.ticket.GetCabecera().getNumticket());
            ContentValues valTarifa = cTicket.GetTarifaByCodigo(this.ticket.GetCabecera().getTarifa());
            if (valTarifa != null) {
                try {
                    // getAsInteger yields null for a missing or unconvertible value, and unboxing
                    // that null throws, so the catch sets 1. With no rate row, the header keeps
                    // its current value.
                    int comensales = valTarifa.getAsInteger("DefaultComensales");
                    this.ticket.GetCabecera().setComensales(comensales);
                } catch (Exception e) {
                    this.ticket.GetCabecera().setComensales(1);
                }
            }
            // Asking is the default: the flag is true when no rate row is found or when its
            // AskComensales is "S".
            boolean askComensales = (valTarifa == null) || pBasics.isEquals("S", valTarifa.getAsString("AskComensales"));
            cOutOfStock.cOutOfStockScope scope = cOutOfStock.cOutOfStockScope.SCOPE_POS;
            // Kiosk licences query the kiosk scope, and every other licence kind uses the POS
            // scope.
            if (cCore.INSTANCE.getLicenseKind() == cCore.LicenseKindEnum.kiosk) scope = cOutOfStock.cOutOfStockScope.SCOPE_KIOSK;
            cPersistOutOfStock.getOutOfStockProducts(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), scope, this.creationListener.ticketView.autoMerge, new OutOfStockResultHandler(this, askComensales));
        }
    }
}
