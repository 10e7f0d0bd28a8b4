/*
 * Wraps a SaveTicketKdsNotifier in a Runnable. When the task runs, it passes the notifier's owner,
 * ticket and unlock flag to saveAndNotify. It also passes an acquire callback built around this
 * task, so the callback can reach the same notifier.
 */
package com.selvorix.pos.commons.persistence;

/**
 * Main-thread save task used by SaveTicketKdsNotifier after a successful acquire.
 */
public class SaveOnAcquireKdsTask implements Runnable {
    public final SaveTicketKdsNotifier notifier;
    public SaveOnAcquireKdsTask(SaveTicketKdsNotifier notifier) {
        this.notifier = notifier;
    }
    @Override
    public void run() {
        // The callback releases saveSemaphore once the owner's saveAndNotify completes.
        notifier.owner.saveAndNotify(notifier.ticket,notifier.unlock, new ReleaseAndNotifyKdsAcquiredCallback(this));
    }
}
