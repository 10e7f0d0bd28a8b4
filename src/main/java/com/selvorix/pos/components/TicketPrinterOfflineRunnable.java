/*
 * Posted form of TicketPrinterOfflineListener's answer. Run on the main looper, it retries the
 * ticket print with listener.owner's five stored arguments when the answer is true, logs any
 * IOException, and otherwise does nothing.
 */
package com.selvorix.pos.components;

import com.selvorix.base.common.psCommon;

import java.io.IOException;

public class TicketPrinterOfflineRunnable implements Runnable {
    public final TicketPrinterOfflineListener listener;
    public final Boolean confirmed;

    public TicketPrinterOfflineRunnable(final TicketPrinterOfflineListener listener, final Boolean confirmed) {
        this.listener = listener;
        this.confirmed = confirmed;
    }

    @Override
    public void run() {
        psCommon.INSTANCE.getContext();
        if (confirmed) {
            try {
                cPrintParser.PrintTicket(listener.owner.ticket,listener.owner.ticketRecord,listener.owner.copyCount,listener.owner.reprint,listener.owner.extraFlag);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
