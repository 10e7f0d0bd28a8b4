/*
 * Main-looper task posted by TicketInfoPrintCallback when the item became ready off the main
 * thread. It builds the same Transmission from the owner's fiscal object and commands, but
 * attaches a PostedTicketInfoListener, which reaches the owner and item through this runnable.
 */
package com.selvorix.pos.components;

import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.pos.fiscalization.Transmission;

public class TicketInfoRunnable implements Runnable {
    public final TicketInfoPrintCallback owner;
    public final fpPrintQueueManager.QueueItem item;

    public TicketInfoRunnable(final TicketInfoPrintCallback owner, final fpPrintQueueManager.QueueItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        Transmission tx = new Transmission(owner.fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new PostedTicketInfoListener(this));
        tx.commandToProcess(owner.commands);
        tx.run();
    }
}
