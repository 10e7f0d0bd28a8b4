/*
 * Prints, on the main looper, the ticket saved after the German work card. It loads the printer
 * device and reads the print format from the CLNT/FORMATO setting. It then prints through
 * cPrintParser against the current Z ticket and closes and disposes the port. A null ticket
 * instead shows an alert through the kiosk, reached via the callback and click-handler chain.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.devices.fpBaseDevice;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.dDevices;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.components.cPrintParser;

public class PrintGermanTicketTask implements Runnable {
    private final GermanWorkTicketCallback workCallback;
    private final sdTicket ticket;

    public PrintGermanTicketTask(GermanWorkTicketCallback germanWorkTicketCallback, sdTicket sdTicket) {
        this.workCallback = germanWorkTicketCallback;
        this.ticket = sdTicket;
    }

    @Override
    public void run() {
        if (this.ticket != null) {
            // With no printer device nothing is printed and no message is shown.
            fpBaseDevice loadDevicePrinterOrTicketPrinter = dDevices.loadDevicePrinterOrTicketPrinter();
            if (loadDevicePrinterOrTicketPrinter != null) {
                try {

                    String config = fpConfigData.getConfig("CLNT", "FORMATO");

                    // An empty or missing format falls back to format 1.
                    if (!pBasics.isNotNullAndEmpty(config)) {
                        cPrintParser.PrintTicket(cTicket.getzTicket(), this.ticket, 1, Boolean.TRUE, false, true);

                        loadDevicePrinterOrTicketPrinter.ClosePort();
                        loadDevicePrinterOrTicketPrinter.DisposePort();
                    } else {

                        // A value such as "3" prints with format 3; a non-numeric value throws
                        // NumberFormatException, which the empty catch swallows, so nothing is
                        // printed.
                        int formatoTicketINT=Integer.parseInt(config);

                        cPrintParser.PrintTicket(cTicket.getzTicket(), this.ticket, formatoTicketINT, Boolean.TRUE, false, true);

                        loadDevicePrinterOrTicketPrinter.ClosePort();
                        loadDevicePrinterOrTicketPrinter.DisposePort();
                    }
                } catch (Exception unused) {
                }
            }
            // Returns whether or not printing happened; only a null ticket reaches the message
            // below.
            return;
        }
        // The kiosk is reached through workCallback, its click handler, the GermanTicketTask and
        // that task's TicketCallback.
        pMessage.ShowMessage(pKioskSales.getActivityContext(this.workCallback.valueClickHandler.ticketTask.ticketCallback.kiosk),
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MessageKind.Alert);
    }
}
