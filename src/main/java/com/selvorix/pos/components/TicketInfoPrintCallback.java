/*
 * Runs a ticket-info command batch when the print queue manager reports a queue item ready. It
 * holds the fiscal object, the commands and the ticket's print arguments, and runs a Transmission
 * on the main looper. That run happens either directly with a TicketInfoTransmissionListener or
 * through a posted TicketInfoRunnable. The listeners read the fields back: omitExtras and extras
 * drive collecting and saving extra records, and the ticket arguments are replayed to
 * onPrintTicketFailed when a run does not finish OK.
 */
package com.selvorix.pos.components;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.fiscalization.Fiscal;
import com.selvorix.pos.fiscalization.Transmission;

import java.util.ArrayList;
import java.util.List;

public class TicketInfoPrintCallback implements fpPrintQueueManager.QueueItemCallback {
    public final Fiscal fiscal;
    public final ArrayList commands;
    public final cTicket.zTicket ticket;
    /**
     * Mutable list, shared by reference with the caller, that the listeners append BEM_SEQUENTIAL
     * and BEM_SERIALN records to before saving it.
     */
    public final List extras;
    public final sdTicket ticketRecord;
    public final Boolean reprint;
    public final boolean forceOpen;
    public final int copyCount;
    public final boolean omitExtras;

    public TicketInfoPrintCallback(Fiscal fiscal, boolean omitExtras, List extras, cTicket.zTicket ticket, sdTicket ticketRecord, int copyCount, Boolean reprint, boolean forceOpen, ArrayList commands) {
        this.fiscal = fiscal;
        this.ticket = ticket;
        this.extras = extras;
        this.omitExtras = omitExtras;
        this.ticketRecord = ticketRecord;
        this.copyCount = copyCount;
        this.reprint = reprint;
        this.forceOpen = forceOpen;
        this.commands = commands;
    }

    @Override
    public void onQueued() {
    }

    @Override
    public boolean onGetManualSend(fpPrintQueueManager.QueueItem queueItem) {
        // Returns true for every queue item.
        return true;
    }

    @Override
    public void onReadyToSend(fpPrintQueueManager.QueueItem queueItem) {
        // The transmission always runs on the main looper
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Transmission tx = new Transmission(fiscal, queueItem.mDevice.getInputStream(), queueItem.mDevice.getOutputStream(), new TicketInfoTransmissionListener(this, queueItem));
            tx.commandToProcess(commands);
            tx.run();
        } else {
            new Handler(Looper.getMainLooper()).post(new TicketInfoRunnable(this, queueItem));
        }
    }

    /**
     * Empty, so a queue run error for this item gets no failure handling here; only a non-OK
     * finish in a listener reports the ticket as failed.
     */
    @Override
    public void onRunError(fpPrintQueueManager.QueueItem queueItem, Exception e) {
    }
}
