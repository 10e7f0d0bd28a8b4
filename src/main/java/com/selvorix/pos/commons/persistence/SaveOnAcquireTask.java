package com.selvorix.pos.commons.persistence;

/**
 * Main-thread task that saves the ticket after saveSemaphore was acquired.
 */
public class SaveOnAcquireTask implements Runnable {
    public final SaveTicketKitchenNotifier notifier;
    public SaveOnAcquireTask(SaveTicketKitchenNotifier notifier) {
        this.notifier = notifier;
    }
    @Override
    public void run() {
        // The owner's saveAndNotify receives a callback that releases saveSemaphore when the save finishes.
        notifier.owner.saveAndNotify(notifier.ticket,notifier.unlock, new ReleaseAndNotifyAcquiredCallback(this));
    }
}
