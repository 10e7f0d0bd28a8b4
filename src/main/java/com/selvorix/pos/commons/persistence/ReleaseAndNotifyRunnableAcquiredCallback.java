/*
 * Completion callback for a save posted by SaveTicketSemaphoreRunnable after it acquired
 * saveSemaphore; it returns that permit, letting one waiting save acquire it, and then reports the
 * saved flag to the stored callback.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.psCommon;

public class ReleaseAndNotifyRunnableAcquiredCallback implements cTicket.zTicket.ISaveTicketCallback {
    public final SaveOnAcquireRunnableTask task;

    public ReleaseAndNotifyRunnableAcquiredCallback(SaveOnAcquireRunnableTask task) {
        this.task = task;
    }

    @Override
    public void completed(boolean saved) {
        if (psCommon.INSTANCE.isExtendedLog()) {
            task.notifier.ticket.GetCabecera().getCaja();
            task.notifier.ticket.GetCabecera().getNumticket();
        }

        // Releases saveSemaphore before notifying, so the caller's callback runs after the release has been
        // made.
        task.notifier.owner.saveSemaphore.release();
        cTicket.zTicket.ISaveTicketCallback cb = task.notifier.callback;
        // A null stored callback skips only the notification, never the release.
        if (cb != null)
            cb.completed(saved);
    }
}
