/*
 * Runs when cPersistOutOfStock hands back its list, which is kept in currentOutOfStockProducts. A
 * non-null ticket becomes the view's TICKET. If the ticket is editable, it then takes the current
 * user as creator and may switch to the tariff of the current time slot. Then the header is
 * redrawn, the ticket listener is told and Continue gets true. A null ticket leaves the view with
 * no TICKET and tells the listener null. Continue then gets false, and the header is not redrawn.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.TicketCustomerChecks;
import com.selvorix.pos.cMainObject;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.cPersistPricesTimeSlot;
import com.selvorix.pos.commons.persistence.cTicket;

import java.util.ArrayList;

// Stores the out-of-stock products and then shows the read ticket
public class OutOfStockResultCallback implements cPersistOutOfStock.IOutOfStockCallback {

    private final LoadOutOfStockRunnable owner;

    OutOfStockResultCallback(final LoadOutOfStockRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void result(boolean success, ArrayList<String> products) {
        // The success flag is not read; the list replaces the previous one as given.
        cPersistOutOfStock.currentOutOfStockProducts = products;

        if (this.owner.ticket != null) {
            {
                final cTicketView ticketView = this.owner.owner.ticketView;

                ticketView.TICKET = this.owner.ticket;

                // A read-only ticket keeps its creator and tariff; only the header and listeners
                // are refreshed.
                if (!ticketView.ReadOnly) {
                    this.owner.owner.ticketView.TICKET.GetCabecera().setUsuarioCreacion(cMainObject.INSTANCE.getUSUARIO());
                    this.owner.owner.ticketView.TICKET.GetCabecera().setUsuarioCreacion_Nombre(cMainObject.INSTANCE.getUSUARIO_NOMBRE());

                    // A customer with a tariff of their own keeps it. The time-slot tariff is
                    // applied only when GetTarifaClienteByCodigo returns null or empty for that
                    // customer, or when there is no customer.
                    if (TicketCustomerChecks.hasCustomer(this.owner.owner.ticketView.TICKET)) {
                        if (!pBasics.isNotNullAndEmpty(cTicket.GetTarifaClienteByCodigo(this.owner.owner.ticketView.TICKET.GetCabecera().getCliente()))) {
                            final String tarifa = cPersistPricesTimeSlot.getPricesTimeSlotForNow();
                            // If the slot tariff is non-empty and differs from the header's, code
                            // and name are both replaced and a long toast names the new tariff. An
                            // empty slot tariff, or the same code, leaves the header alone.
                            if (pBasics.isNotNullAndEmpty(tarifa)) {
                                if (!pBasics.isEquals(tarifa, this.owner.owner.ticketView.TICKET.GetCabecera().getTarifa())) {
                                    this.owner.owner.ticketView.TICKET.GetCabecera().setTarifa(tarifa);
                                    this.owner.owner.ticketView.TICKET.GetCabecera().setTarifa_Nombre(cTicket.GetNombreTarifa(tarifa));
                                    inoutToast.ShowInformationLongToast(String.format( cComponentsCommon.INSTANCE.getMasterLanguageString("TARIFA_AUTO_CHANGED"), this.owner.owner.ticketView.TICKET.GetCabecera().getTarifa_Nombre()));
                                }
                            }
                        }
                    } else {
                        final String tarifa = cPersistPricesTimeSlot.getPricesTimeSlotForNow();
                        if (pBasics.isNotNullAndEmpty(tarifa)) {
                            if (!pBasics.isEquals(tarifa, this.owner.owner.ticketView.TICKET.GetCabecera().getTarifa())) {
                                this.owner.owner.ticketView.TICKET.GetCabecera().setTarifa(tarifa);
                                this.owner.owner.ticketView.TICKET.GetCabecera().setTarifa_Nombre(cTicket.GetNombreTarifa(tarifa));
                                inoutToast.ShowInformationLongToast(String.format( cComponentsCommon.INSTANCE.getMasterLanguageString("TARIFA_AUTO_CHANGED"), this.owner.owner.ticketView.TICKET.GetCabecera().getTarifa_Nombre()));
                            }
                        }
                    }
                }

                // The header is redrawn after the tariff step so it shows the final values.
                this.owner.owner.ticketView.ShowCabecera();

                {
                    cTicketView.OnTicketListener listener = ticketView.ticketListener;

                    if (listener != null) {
                        listener.onTicketReaded(ticketView.TICKET);
                    }
                }

                // The product-line panel, when present, is given no line, as in the null-ticket
                // branch below.
                if (this.owner.owner.ticketView.PRODUCTOLINEA != null) { // Make sure just to reset it if exists
                    this.owner.owner.ticketView.PRODUCTOLINEA.setLinea(null);
                }

                if (this.owner.owner.listener != null) {
                    // true tells the caller that a ticket was shown.
                    this.owner.owner.listener.Continue(true);
                }
            }
        } else {
            {
                final cTicketView ticketView = this.owner.owner.ticketView;

                // ticket is null here, so the view ends up with no ticket and the listener gets
                // null.
                ticketView.TICKET = this.owner.ticket;

                {
                    cTicketView.OnTicketListener listener = ticketView.ticketListener;

                    if (listener != null) {
                        listener.onTicketReaded(this.owner.ticket);
                    }
                }

                if (this.owner.owner.ticketView.PRODUCTOLINEA != null) { // Make sure just to reset it if exists
                    this.owner.owner.ticketView.PRODUCTOLINEA.setLinea(null);
                }

                if (this.owner.owner.listener != null) {
                    // false tells the caller that no ticket was loaded.
                    this.owner.owner.listener.Continue(false);
                }
            }
        }
    }
}
