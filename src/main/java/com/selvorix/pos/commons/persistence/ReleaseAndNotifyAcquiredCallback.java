package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.psCommon;

/**
 * Finishes a save that started after a successful acquire.
 */
public class ReleaseAndNotifyAcquiredCallback implements cTicket.zTicket.ISaveTicketCallback {
    public final SaveOnAcquireTask task;
    public ReleaseAndNotifyAcquiredCallback(SaveOnAcquireTask task) {
        this.task = task;
    }

    @Override
    public void completed(boolean saved) {
        if (psCommon.INSTANCE.isExtendedLog()) {
            task.notifier.ticket.GetCabecera().getCaja();
            task.notifier.ticket.GetCabecera().getNumticket();
        }
        // Releases c_4 before notifying, so the caller's callback runs after the release has
        // happened.
        task.notifier.owner.c_4.release();
        cTicket.zTicket.ISaveTicketCallback cb = task.notifier.callback;
        // The caller's callback is optional, and a null callback is skipped.
        if (cb != null)
            cb.completed(saved);
    }
}
