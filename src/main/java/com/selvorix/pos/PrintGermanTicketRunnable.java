/*
 * Prints, on the main thread, the ticket returned by the save that follows the parameter window.
 * The body matches PrintAfterTicketRunnable. Only the route to the sales screen for the
 * null-ticket alert differs: it goes through GermanTicketCallback, GermanParamsClickHandler and
 * GermanTicketRunnable.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.cPrintParser;

public class PrintGermanTicketRunnable implements Runnable {
    public final GermanTicketCallback callback;
    public final sdTicket ticket;

    public PrintGermanTicketRunnable(final GermanTicketCallback callback, final sdTicket ticket) {
        this.callback = callback;
        this.ticket = ticket;
    }

    @Override
    public void run() {
        if (ticket != null) {
            // Printing goes ahead only when a printer or ticket printer device can be loaded;
            // otherwise the method ends without a message.
            fpBaseDevice printer = dDevices.loadDevicePrinterOrTicketPrinter();
            if (printer != null) {
                try {
                    String impresora = fpConfigData.getConfig("CLNT","FORMATO");
                    // For example, a setting of "" or null becomes "1" and parses to 1. A value of
                    // "x" throws NumberFormatException, which the catch swallows, so neither
                    // printing nor the port calls happen.
                    if (!pBasics.isNotNullAndEmpty(impresora))
                        impresora="1";
                    int zipFormat = Integer.parseInt(impresora);
                    cPrintParser.PrintTicket(cTicket.getzTicket(),ticket,zipFormat, Boolean.TRUE ,false, true);
                    printer.ClosePort();
                    printer.DisposePort();
                } catch (Exception ignored) {
                }
            }
        } else {
            pMessage.ShowMessage(pSales.getContext(callback.paramsHandler.runnable.listener.sales),cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior),pEnum.MessageKind.Alert);
        }
    }
}
