/*
 * Save callback for the path where saveSemaphore was acquired normally. Through task.notifier it
 * reaches the owner's semaphore and the caller's callback, releasing the one and then reporting to
 * the other.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.psCommon;

/**
 * Finishes a Kds save that started after a successful acquire.
 */
public class ReleaseAndNotifyKdsAcquiredCallback implements cTicket.zTicket.ISaveTicketCallback {
    /**
     * The task leads to the notifier, which holds the ticket, the owner with saveSemaphore, and
     * the caller's callback.
     */
    public final SaveOnAcquireKdsTask task;
    public ReleaseAndNotifyKdsAcquiredCallback(SaveOnAcquireKdsTask task) {
        this.task = task;
    }

    /**
     * saved is passed through unchanged, and the semaphore is released whether the save succeeded
     * or not.
     */
    @Override
    public void completed(boolean saved) {
        if (psCommon.INSTANCE.isExtendedLog()) {
            task.notifier.ticket.GetCabecera().getCaja();
            task.notifier.ticket.GetCabecera().getNumticket();
        }
        // Releases saveSemaphore before notifying, so the caller's callback runs after the release.
        task.notifier.owner.saveSemaphore.release();
        cTicket.zTicket.ISaveTicketCallback cb = task.notifier.callback;
        // The caller's callback is optional, and a null callback is skipped.
        if (cb != null)
            cb.completed(saved);
    }
}
