/*
 * Prints the ticket saved directly by GermanTicketTask when no work card was needed, running on
 * the main looper. It takes the printer device and the CLNT/FORMATO format, prints through
 * cPrintParser against the current Z ticket, and then closes and disposes the port. A null ticket
 * shows an alert through the kiosk held by the GermanTicketTask's TicketCallback.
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

public class PrintTicketTask implements Runnable {
    private final GermanTicketCallback germanCallback;
    private final sdTicket ticket;

    public PrintTicketTask(GermanTicketCallback germanTicketCallback, sdTicket sdTicket) {
        this.germanCallback = germanTicketCallback;
        this.ticket = sdTicket;
    }

    @Override
    public void run() {
        if (this.ticket != null) {
            fpBaseDevice loadDevicePrinterOrTicketPrinter = dDevices.loadDevicePrinterOrTicketPrinter();
            // A missing printer device skips printing silently.
            if (loadDevicePrinterOrTicketPrinter != null) {
                try {

                    String config = fpConfigData.getConfig("CLNT", "FORMATO");

                    // When the format setting is null or empty, format 1 is used.
                    if (!pBasics.isNotNullAndEmpty(config)) {
                        cPrintParser.PrintTicket(cTicket.getzTicket(), this.ticket, 1, Boolean.TRUE, false, true);

                        loadDevicePrinterOrTicketPrinter.ClosePort();
                        loadDevicePrinterOrTicketPrinter.DisposePort();
                    } else {
                        // For example "2" selects format 2; text that is not a number throws here,
                        // and the catch below discards it without printing or showing anything.
                        int formatoTicketINT=Integer.parseInt(config);

                        cPrintParser.PrintTicket(cTicket.getzTicket(), this.ticket, formatoTicketINT, Boolean.TRUE, false, true);

                        loadDevicePrinterOrTicketPrinter.ClosePort();
                        loadDevicePrinterOrTicketPrinter.DisposePort();
                    }
                } catch (Exception unused) {
                }
            }
            // Every non-null ticket ends here, whether printing succeeded, failed or had no
            // device.
            return;
        }
        pMessage.ShowMessage(pKioskSales.getActivityContext(this.germanCallback.ticketTask.ticketCallback.kiosk),
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.Error_recuperando_ticket_anterior), pEnum.MessageKind.Alert);
    }
}
