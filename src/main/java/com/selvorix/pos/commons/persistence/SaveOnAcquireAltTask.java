package com.selvorix.pos.commons.persistence;

/**
 * Main-thread save task used by SaveTicketKdsNotifier after a successful acquire.
 */
public class SaveOnAcquireAltTask implements Runnable {
    public final SaveTicketKdsNotifier notifier;
    public SaveOnAcquireAltTask(SaveTicketKdsNotifier notifier) {
        this.notifier = notifier;
    }
    @Override
    public void run() {
        // The callback releases saveSemaphore once the owner's saveAndNotify completes.
        notifier.owner.saveAndNotify(notifier.ticket,notifier.unlock, new ReleaseAndNotifyAltAcquiredCallback(this));
    }
}
