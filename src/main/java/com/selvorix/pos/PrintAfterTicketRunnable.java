/*
 * Prints, on the main thread, the ticket returned by the direct save in GermanTicketRunnable. It
 * loads a printer device, prints with the format number from the "CLNT"/"FORMATO" setting, then
 * closes and disposes that device. A null ticket shows an alert, with the sales screen reached
 * through the callback chain.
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

public class PrintAfterTicketRunnable implements Runnable {
    public final TicketPrintCallback callback;
    public final sdTicket ticket;

    public PrintAfterTicketRunnable(final TicketPrintCallback callback, final sdTicket ticket) {
        this.callback = callback;
        this.ticket = ticket;
    }

    @Override
    public void run() {
        if (ticket != null) {
            fpBaseDevice printer = dDevices.loadDevicePrinterOrTicketPrinter();
            // If no printer is loaded, nothing is printed and no message is shown.
            if (printer!=null)
                try {
                    String impresora = fpConfigData.getConfig("CLNT","FORMATO");
                    // An empty or missing setting falls back to "1". A value that is not a number
                    // makes parseInt throw, and the catch then skips both printing and the port
                    // calls.
                    if (!pBasics.isNotNullAndEmpty(impresora))
                        impresora="1";
                    int zipFormat = Integer.parseInt(impresora);
                    cPrintParser.PrintTicket(cTicket.getzTicket(),ticket,zipFormat, Boolean.TRUE,false,true);
                    printer.ClosePort();
                    printer.DisposePort();
                } catch (Exception ignored) {
                }
        } else {
            pMessage.ShowMessage(pSales.getContext(callback.runnable.listener.sales),cCommon.getLanguageString(R.string.Informacion_al_usuario),cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior),pEnum.MessageKind.Alert);
        }
    }
}
