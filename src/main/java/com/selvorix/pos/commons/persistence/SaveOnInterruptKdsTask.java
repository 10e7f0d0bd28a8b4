package com.selvorix.pos.commons.persistence;

/**
 * Main-thread save task used by SaveTicketKdsNotifier after the wait was interrupted.
 */
public class SaveOnInterruptKdsTask implements Runnable {
    public final SaveTicketKdsNotifier notifier;
    public SaveOnInterruptKdsTask(SaveTicketKdsNotifier notifier) {
        this.notifier = notifier;
    }
    @Override
    public void run() {
        // The save still runs, without a permit, so its callback releases none.
        notifier.owner.saveAndNotify(notifier.ticket,notifier.unlock, new ReleaseAndNotifyKdsInterruptCallback(this));
    }
}
