/*
 * On a successful creation, fills the new ticket as a zero-value clock record for the user in the
 * login values. It then hands the ticket to pUserLogin.createTicketForLogin with a LoginCallback
 * that finishes the login. The header gets state A, the current time as collection, creation and
 * ticket date, and that user as both collector and creator. One line of one unit at price 0 with a
 * 0% tax entry marks work in or out. Any result other than syOK leaves the ticket untouched, and
 * nothing follows.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketLine;
import com.selvorix.pos.commons.persistence.sdTicketLineTax;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

import java.util.Date;

public class TicketCreatedListener implements cDBTicket.cCommCreateTicket.OnNewTicketListener {
    /**
     * Source of the user code, the kind and the login. LoginCallback reaches them later through
     * this field.
     */
    public final LoginPrinterListener printerListener;

    public TicketCreatedListener(final LoginPrinterListener printerListener) {
        this.printerListener = printerListener;
    }

    @Override
    public void onNewTicketCreated(final syTickets.syResult result, final sdTicket ticket) {
        if (result == syTickets.syResult.syOK) {
            ticket.GetCabecera().setEstado("A");
            // Each date comes from its own new Date(), so the three values can differ slightly.
            ticket.GetCabecera().setFechaCobro(pBasics.getFieldFromDate(new Date()));
            ticket.GetCabecera().setFechaCreacion(pBasics.getFieldFromDate(new Date()));
            ticket.GetCabecera().setFechaTicket(pBasics.getFieldFromDate(new Date()));
            ticket.GetCabecera().setUsuarioCobro(printerListener.values.getAsString("Codigo"));
            // The name is looked up again from the code rather than taken from the Nombre key.
            ticket.GetCabecera().setUsuarioCobro_Nombre(cTicket.getNombreUsuario(printerListener.values.getAsString("Codigo")));
            ticket.GetCabecera().setUsuarioCreacion(printerListener.values.getAsString("Codigo"));
            ticket.GetCabecera().setUsuarioCreacion_Nombre(cTicket.getNombreUsuario(printerListener.values.getAsString("Codigo")));
            sdTicketLine linea = new sdTicketLine();
            linea.setUsuarioCreacion(printerListener.values.getAsString("Codigo"));
            linea.setEstado("A");
            linea.setFechaCreacion(pBasics.getFieldFromDate(new Date()));
            if (pBasics.isEquals(printerListener.kind, "I")) {
                linea.setCodigoArticulo("ARBEIDIN");
                linea.setNombre("ARBEID IN");
                linea.setNombreArticulo("ARBEID IN");
            } else {
                linea.setCodigoArticulo("ARBEIDUIT");
                linea.setNombre("ARBEID UIT");
                linea.setNombreArticulo("ARBEID UIT");
            }
            // One unit at price 0 keeps the ticket total at zero.
            linea.setUnidades(1d);
            linea.setImporteArticulo(0d);
            linea.setTipo("1");
            linea.setPerteneceA(null);
            linea.setTarifa("1");
            // The tax entry carries 0% VAT and 0% surcharge, matching the zero price.
            sdTicketLineTax imp = linea.AddImpuestoLinea();
            imp.setImpuesto("4");
            imp.setPorcentajeIVA(0d);
            imp.setPorcentajeRECARGO(0d);
            ticket.AddTicketLinea(linea);

            // The new LoginCallback wraps this listener, so the final login steps still see
            // printerListener's values, kind and login.
            pUserLogin.createTicketForLogin(printerListener.login, ticket, new LoginCallback(this));
        }
    }
}
