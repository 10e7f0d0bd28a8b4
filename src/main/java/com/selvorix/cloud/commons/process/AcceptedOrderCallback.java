/*
 * After an order is marked received, marks it accepted on the cloud and hands over to
 * OrderCompletionCallback, which reports the stored ticket-number result.
 */
package com.selvorix.cloud.commons.process;

import com.selvorix.cloud.commons.cCloudOrder;

public class AcceptedOrderCallback implements GetPendingOrders.IProcessCompletedCallback {
    public final ReceivedOrderCallback owner;

    public AcceptedOrderCallback(final ReceivedOrderCallback owner) {
        this.owner = owner;
    }

    @Override
    public void completed() {
        GetPendingOrders.changeOrderStatus(owner.owner.order.getId(), cCloudOrder.getOrderStatusAsString(cCloudOrder.OrderStatus.accepted), new OrderCompletionCallback(this));
    }
}
