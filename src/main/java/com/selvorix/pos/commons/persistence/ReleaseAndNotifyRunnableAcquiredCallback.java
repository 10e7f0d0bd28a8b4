package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.psCommon;

/**
 * Finishes a Runnable-path save that started after a successful acquire.
 */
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

        // Releases c_4 before notifying, so the caller's callback runs after the release has been
        // made.
        task.notifier.owner.c_4.release();
        cTicket.zTicket.ISaveTicketCallback cb = task.notifier.callback;
        // The caller's callback is optional, and a null callback is skipped.
        if (cb != null)
            cb.completed(saved);
    }
}
