package com.selvorix.pos.commons.persistence;

/**
 * Main-thread save task used by SaveTicketKdsNotifier after the wait timed out.
 */
public class SaveOnTimeoutKdsTask implements Runnable {
    public final SaveTicketKdsNotifier notifier;
    public SaveOnTimeoutKdsTask(SaveTicketKdsNotifier notifier) {
        this.notifier = notifier;
    }
    @Override
    public void run() {
        // The save still runs after the timeout, without a permit, so its callback releases none.
        notifier.owner.saveAndNotify(notifier.ticket,notifier.unlock, new ReleaseAndNotifyKdsTimeoutCallback(this));
    }
}
