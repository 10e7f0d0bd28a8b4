/*
 * Turns a boolean outcome into a cloud status based on the ticket header state: A marks the order
 * delivered, D marks it cancelled by customer, and P reports the stored int result at once. The
 * delivered and cancelled paths report that result through their own callbacks.
 */
package com.selvorix.cloud.commons.process;

import com.selvorix.cloud.commons.cCloudOrder;
import com.selvorix.pos.commons.persistence.order.Order;
import com.selvorix.pos.commons.persistence.sdTicket;

public class TicketStatusCallback implements GetPendingOrders.BooleanResultCallback {
    public final sdTicket ticket;
    public final GetPendingOrders.IntResultCallback callback;
    public final int result;
    public final Order order;

    public TicketStatusCallback(sdTicket ticket, GetPendingOrders.IntResultCallback callback, int result, Order order) {
        this.ticket = ticket;
        this.callback = callback;
        this.result = result;
        this.order = order;
    }

    @Override
    public void completed(boolean result) {
        // When result is false, or the state is none of A, P or D, the stored callback is not
        // called.
        if (result) {
            switch (ticket.GetCabecera().getEstado()) {
                case "A":
                    GetPendingOrders.changeOrderStatus(order.getId(), cCloudOrder.getOrderStatusAsString(cCloudOrder.OrderStatus.delivered), new DeliveredOrderCallback(this));
                    break;
                case "P":
                    if (callback != null)
                        callback.completed(this.result);
                    break;
                case "D":
                    GetPendingOrders.changeOrderStatus(order.getId(), cCloudOrder.getOrderStatusAsString(cCloudOrder.OrderStatus.cancelledByCustomer), new CancelledOrderCallback(this));
                    break;
            }
        }
    }
}
