package com.selvorix.pos.commons.persistence;

/**
 * Main-thread save task used after SaveTicketSemaphoreRunnable's wait was interrupted.
 */
public class SaveOnInterruptRunnableTask implements Runnable {
    public final SaveTicketSemaphoreRunnable notifier;
    public SaveOnInterruptRunnableTask(SaveTicketSemaphoreRunnable notifier) {
        this.notifier = notifier;
    }
    @Override
    public void run() {
        // The save still runs after the interruption, without a permit, so its callback releases none.
        notifier.owner.saveAndNotify(notifier.ticket,notifier.unlock, new ReleaseAndNotifyRunnableInterruptCallback(this));
    }
}
