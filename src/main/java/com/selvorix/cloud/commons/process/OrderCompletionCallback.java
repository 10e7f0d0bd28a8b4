/*
 * Last link of the chain begun by TicketNumberCallback: once the accepted status change completes,
 * it walks back through AcceptedOrderCallback and ReceivedOrderCallback and reports
 * TicketNumberCallback's stored int result.
 */
package com.selvorix.cloud.commons.process;

public class OrderCompletionCallback implements GetPendingOrders.IProcessCompletedCallback {
    public final AcceptedOrderCallback owner;

    public OrderCompletionCallback(final AcceptedOrderCallback owner) {
        this.owner = owner;
    }

    @Override
    public void completed() {
        TicketNumberCallback ticketNumberCallback = owner.owner.owner;
        GetPendingOrders.IntResultCallback callback = ticketNumberCallback.callback;
        if (callback != null) callback.completed(ticketNumberCallback.result);
    }
}
