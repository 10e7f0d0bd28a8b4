package com.selvorix.pos.commons.persistence;

/**
 * Main-thread save task used after SaveTicketSemaphoreRunnable acquired saveSemaphore.
 */
public class SaveOnAcquireRunnableTask implements Runnable {
    public final SaveTicketSemaphoreRunnable notifier;
    public SaveOnAcquireRunnableTask(SaveTicketSemaphoreRunnable notifier) {
        this.notifier = notifier;
    }
    @Override
    public void run() {
        // The callback releases saveSemaphore once the owner's saveAndNotify completes.
        notifier.owner.saveAndNotify(notifier.ticket,notifier.unlock, new ReleaseAndNotifyRunnableAcquiredCallback(this));
    }
}
