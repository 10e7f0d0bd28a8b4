/*
 * Completion callback for a save started after the kitchen notifier's 10-second semaphore wait ran
 * out; it only passes the saved flag on to the notifier's stored callback.
 */
package com.selvorix.pos.commons.persistence;

import com.selvorix.base.common.psCommon;

public class ReleaseAndNotifyTimeoutCallback implements cTicket.zTicket.ISaveTicketCallback {
    public final SaveOnTimeoutTask task;
    public ReleaseAndNotifyTimeoutCallback(SaveOnTimeoutTask task) {
        this.task = task;
    }
    @Override
    public void completed(boolean saved) {
        if (psCommon.INSTANCE.isExtendedLog()) {
            task.notifier.ticket.GetCabecera().getCaja();
            task.notifier.ticket.GetCabecera().getNumticket();
        }
        // The wait took no permit, so none is released here.
        cTicket.zTicket.ISaveTicketCallback cb = task.notifier.callback;
        // With no stored callback the result is dropped.
        if (cb != null)
            cb.completed(saved);
    }
}
