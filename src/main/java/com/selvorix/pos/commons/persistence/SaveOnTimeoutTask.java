package com.selvorix.pos.commons.persistence;

/**
 * Main-thread task that saves the ticket after the 10-second wait timed out.
 */
public class SaveOnTimeoutTask implements Runnable {
    public final SaveTicketKitchenNotifier notifier;
    public SaveOnTimeoutTask(SaveTicketKitchenNotifier notifier) {
        this.notifier = notifier;
    }
    @Override
    public void run() {
        // The save runs even though the wait failed, without a permit, so its callback releases none.
        notifier.owner.saveAndNotify(notifier.ticket,notifier.unlock, new ReleaseAndNotifyTimeoutCallback(this));
    }
}
