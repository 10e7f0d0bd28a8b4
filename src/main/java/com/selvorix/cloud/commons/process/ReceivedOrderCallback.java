/*
 * Runs after the ticket is saved. On success it marks the order received and chains to
 * AcceptedOrderCallback; on failure it skips both status changes and reports the stored int result
 * directly.
 */
package com.selvorix.cloud.commons.process;

import com.selvorix.cloud.commons.cCloudOrder;

public class ReceivedOrderCallback implements GetPendingOrders.ReceiveResultCallback {
    public final TicketNumberCallback owner;

    public ReceivedOrderCallback(final TicketNumberCallback owner) {
        this.owner = owner;
    }

    @Override
    public void completed(boolean result) {
        if (result) {
            GetPendingOrders.changeOrderStatus(owner.order.getId(), cCloudOrder.getOrderStatusAsString(cCloudOrder.OrderStatus.received), new AcceptedOrderCallback(this));
        } else {
            if (owner.callback != null)
                owner.callback.completed(owner.result);
        }
    }
}
