/*
 * Handles the result of creating a new ticket. On success it fills header fields from the tarifa
 * and puesto lookups. It then either shows the ticket through the view with a
 * ShowTicketContinueListener, or, when showTicket is false, logs the creation, sets comensales and
 * starts an out-of-stock lookup whose OutOfStockCheckCallback continues the flow. On failure it
 * resets the view's page and shows a message chosen by the result. The message's action notifies
 * the view listeners when showTicket is set, then reports false to the callback.
 */
package com.selvorix.pos.components.sales;

import android.content.ContentValues;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pMessage;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.setup.cOutOfStock;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cCachePriceLevel;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class TicketCreationListener implements cDBTicket.cCommCreateTicket.OnNewTicketListener {
    public final cTicketView ticketView;
    /**
     * Written into the new ticket's header before any other header edit.
     */
    public final String tipoServicio;
    /**
     * Chooses between handing the ticket to the view and the out-of-stock path. On failure it also
     * decides whether the view listeners are notified.
     */
    public final boolean showTicket;
    /**
     * Optional. In this class only the failure branches call it, always with false and null;
     * success continues in ShowTicketContinueListener or OutOfStockCheckCallback, which receive
     * this listener.
     */
    public final cTicketView.ICreateNewTicketCallback callback;

    public TicketCreationListener(cTicketView ticketView, String tipoServicio, boolean showTicket, cTicketView.ICreateNewTicketCallback callback) {
        this.ticketView = ticketView;
        this.tipoServicio = tipoServicio;
        this.showTicket = showTicket;
        this.callback = callback;
    }

    @Override
    public void onNewTicketCreated(syTickets.syResult result, final sdTicket newTicket) {
        if (result == syTickets.syResult.syOK) {
            // Header edits sit between this Freeze and the UnFreeze below; any new header change
            // belongs inside that pair.
            newTicket.Freeze();
            newTicket.GetCabecera().setTipoServicio(tipoServicio);
            // Both lookups use the header as created. The tarifa code is then rewritten from its
            // own record's Codigo.
            ContentValues contentTarifa = cTicket.GetTarifaByCodigo(newTicket.GetCabecera().getTarifa());
            ContentValues contentPuesto = cTicket.GetPuestoByCodigo(newTicket.GetCabecera().getZona(), newTicket.GetCabecera().getPuesto());
            // With no tarifa record, Tarifa, its name and ImpuestoIncluido keep the values the new
            // ticket came with.
            if (contentTarifa != null) {
                newTicket.GetCabecera().setTarifa(contentTarifa.getAsString("Codigo"));
                newTicket.GetCabecera().setTarifa_Nombre(contentTarifa.getAsString("Nombre"));
                // ImpuestoIncluido is stored as the string S or N, taken from the cached
                // price-level flag for the tarifa code.
                if (cCachePriceLevel.getPriceLevelTaxIncluded(contentTarifa.getAsString("Codigo"))) {
                    newTicket.GetCabecera().setImpuestoIncluido("S");
                } else {
                    newTicket.GetCabecera().setImpuestoIncluido("N");
                }
            }
            // The local id is set whether or not the lookups found anything.
            newTicket.GetCabecera().setIdLocal(cTicket.GetEmpresaIdLocal());
            // The puesto name is set only when the zona and puesto pair is found.
            if (contentPuesto != null)
                newTicket.GetCabecera().setPuesto_Nombre(contentPuesto.getAsString("Nombre"));
            newTicket.UnFreeze();
            //Bien comunicado
            if (this.showTicket) {
                ticketView.ShowTicket(newTicket, new ShowTicketContinueListener(TicketCreationListener.this, newTicket));
            } else {
                // Only this branch logs the creation here; the showTicket branch leaves that to
                // the view flow.
                pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "New ticket created", "Terminal=" +newTicket.GetCabecera().getCaja() + "; Receipt="+newTicket.GetCabecera().getNumticket());
                Integer ii = null;
                // Looked up again after the header edits, so it uses the tarifa code as rewritten
                // above.
                ContentValues contentValues = cTicket.GetTarifaByCodigo(newTicket.GetCabecera().getTarifa());
                if (contentValues != null) {
                    // If DefaultComensales is absent or not an integer, getAsInteger returns null
                    // and unboxing in Integer.valueOf throws, so comensales falls back to 1. With
                    // no tarifa record at all, comensales is left unchanged.
                    try {
                        ii = contentValues.getAsInteger("DefaultComensales");
                        newTicket.GetCabecera().setComensales(Integer.valueOf(ii));
                    } catch (Exception ex) {
                        newTicket.GetCabecera().setComensales(1);
                    }
                }
                // askForComensales starts true and is turned off only when a tarifa record exists
                // and its AskComensales is not exactly S. For example, a record with AskComensales
                // N gives false, and no record gives true.
                boolean askForComensales = true;
                if (contentValues != null && !pBasics.isEquals("S", contentValues.getAsString("AskComensales")))
                    askForComensales = false;

                // Kiosk licenses use the kiosk out-of-stock scope; every other license kind uses
                // the POS scope.
                cOutOfStock.cOutOfStockScope scope = cOutOfStock.cOutOfStockScope.SCOPE_POS;
                if (cCore.INSTANCE.getLicenseKind()== cCore.LicenseKindEnum.kiosk)
                    scope = cOutOfStock.cOutOfStockScope.SCOPE_KIOSK;

                // The flow continues in OutOfStockCheckCallback with the ticket and
                // askForComensales. The view's autoMerge is read at this moment.
                cPersistOutOfStock.getOutOfStockProducts(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), scope, ticketView.autoMerge, new OutOfStockCheckCallback(this, newTicket, askForComensales) );
            }
        } else {
            // Every failure first resets the view's page to "*" when a cMV is attached.
            if (ticketView.cMV != null)
                ticketView.cMV.setPage("*");
            // syLOCKJOURNEY and syMAXRECEIPTS differ only in the message text. Both follow-ups
            // also call onJornadaClosed.
            if (result == syTickets.syResult.syLOCKJOURNEY) {
                // With showTicket set, the listeners are called in this order:
                // onTicketReaded(null), onNewTicketCreated(null), then onJornadaClosed. The
                // creation callback gets false whatever showTicket is.
                pMessage.ShowMessage(ticketView.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.JORNADA_IS_CLOSED), pEnum.MessageKind.Alert, () -> {
                    if (showTicket) {
                        if (ticketView.ticketListener != null)
                            ticketView.ticketListener.onTicketReaded(null);
                        if (ticketView.internalNewTicketListener != null)
                            ticketView.internalNewTicketListener.onNewTicketCreated(null);
                        if (ticketView.ticketListener != null)
                            ticketView.ticketListener.onJornadaClosed();
                    }
                    if (callback != null)
                        callback.onTicketCreated(false, null);
                });
            } else if (result == syTickets.syResult.syMAXRECEIPTS) {
                pMessage.ShowMessage(ticketView.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.MAX_RECEIPTS), pEnum.MessageKind.Alert, () -> {
                    if (showTicket) {
                        if (ticketView.ticketListener != null)
                            ticketView.ticketListener.onTicketReaded(null);
                        if (ticketView.internalNewTicketListener != null)
                            ticketView.internalNewTicketListener.onNewTicketCreated(null);
                        if (ticketView.ticketListener != null)
                            ticketView.ticketListener.onJornadaClosed();
                    }
                    if (callback != null)
                        callback.onTicketCreated(false, null);
                });
            } else {
                // Other results pick the text by connection kind: non-local connections get the
                // server error, local gets the plain error. Neither calls onJornadaClosed.
                if (cCore.INSTANCE.getConnectionKind()!= cCore.ConnectionKindEnum.local)
                    pMessage.ShowMessage(ticketView.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorcrearticketserver), pEnum.MessageKind.Alert, () -> {
                        if (showTicket) {
                            if (ticketView.ticketListener != null)
                                ticketView.ticketListener.onTicketReaded(null);
                            if (ticketView.internalNewTicketListener != null)
                                ticketView.internalNewTicketListener.onNewTicketCreated(null);
                        }
                        if (callback != null)
                            callback.onTicketCreated(false, null);
                    });
                else
                    pMessage.ShowMessage(ticketView.context, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.errorcrearticket), pEnum.MessageKind.Alert, () -> {
                        if (showTicket) {
                            if (ticketView.ticketListener != null)
                                ticketView.ticketListener.onTicketReaded(null);
                            if (ticketView.internalNewTicketListener != null)
                                ticketView.internalNewTicketListener.onNewTicketCreated(null);
                        }
                        if (callback != null)
                            callback.onTicketCreated(false, null);
                    });
            }
        }
    }
}
