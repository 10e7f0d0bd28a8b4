package com.selvorix.pos.commons.persistence;

/**
 * Main-thread save task used after SaveTicketSemaphoreRunnable's wait timed out.
 */
public class SaveOnTimeoutRunnableTask implements Runnable {
    public final SaveTicketSemaphoreRunnable notifier;
    public SaveOnTimeoutRunnableTask(SaveTicketSemaphoreRunnable notifier) {
        this.notifier = notifier;
    }
    @Override
    public void run() {
        // The save still runs after the timeout, without a permit, so its callback releases none.
        notifier.owner.saveAndNotify(notifier.ticket,notifier.unlock, new ReleaseAndNotifyRunnableTimeoutCallback(this));
    }
}
