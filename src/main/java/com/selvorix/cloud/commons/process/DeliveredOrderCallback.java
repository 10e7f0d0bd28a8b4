/*
 * Final step after the order is set to delivered: passes the int result stored in
 * TicketStatusCallback to its callback, if one was given.
 */
package com.selvorix.cloud.commons.process;

public class DeliveredOrderCallback implements GetPendingOrders.IProcessCompletedCallback {
    public final TicketStatusCallback owner;

    public DeliveredOrderCallback(final TicketStatusCallback owner) {
        this.owner = owner;
    }

    @Override
    public void completed() {
        GetPendingOrders.IntResultCallback callback = owner.callback;
        if (callback != null) callback.completed(owner.result);
    }
}
