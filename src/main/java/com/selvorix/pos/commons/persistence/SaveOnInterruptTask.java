package com.selvorix.pos.commons.persistence;

/**
 * Main-thread task that saves the ticket after the wait was interrupted.
 */
public class SaveOnInterruptTask implements Runnable {
    public final SaveTicketKitchenNotifier notifier;
    public SaveOnInterruptTask(SaveTicketKitchenNotifier notifier) {
        this.notifier = notifier;
    }
    @Override
    public void run() {
        // The save still runs, without a permit, so its callback releases none.
        notifier.owner.saveAndNotify(notifier.ticket,notifier.unlock, new ReleaseAndNotifyInterruptCallback(this));
    }
}
