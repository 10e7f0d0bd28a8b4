/*
 * Posted half of TicketPrintConfirmListener. On the main looper it prints the listener's ticket
 * with the six stored arguments when the carried answer is true, logs any IOException, and does
 * nothing when the answer is false.
 */
package com.selvorix.pos.components;

import com.selvorix.base.common.psCommon;

import java.io.IOException;

public class TicketPrintConfirmRunnable implements Runnable {
    public final TicketPrintConfirmListener listener;
    public final Boolean confirmed;

    public TicketPrintConfirmRunnable(final TicketPrintConfirmListener listener, final Boolean confirmed) {
        this.listener = listener;
        this.confirmed = confirmed;
    }

    @Override
    public void run() {
        psCommon.INSTANCE.getContext();
        if (confirmed) {
            try {
                cPrintParser.PrintTicket(listener.ticket,listener.ticketRecord,listener.copyCount,listener.reprint,listener.extraFlag,listener.lastFlag);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
