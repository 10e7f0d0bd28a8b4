package com.selvorix.cloud.commons.process;

import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.cCloudOrder;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.hub.cRestfulGetPendingOrders;
import com.selvorix.cloud.commons.restful.hub.cRestfulSetOrderStatus;
import com.selvorix.cloud.commons.structs.hub.cOrderQuery;
import com.selvorix.cloud.commons.structs.hub.cOrdersResult;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.order.Order;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;

/**
 * Collects the hub's online orders for the selected store. An order without a local ticket is
 * turned into one: it gets the next ticket number, is saved, and is marked received and then
 * accepted on the hub (TicketNumberCallback, ReceivedOrderCallback, AcceptedOrderCallback). An order
 * that already has its ticket reports the ticket's state back (TicketStatusCallback). Orders are
 * handled one after another; only one collection runs at a time (CommonProcess semaphore).
 */
public class GetPendingOrders {
    public static final String TAG = "GetPendingOrders";
    /** Orders asked for in one collection. */
    public static final int PAGE_SIZE = 50;

    public interface IProcessCompletedCallback {
        void completed();
    }

    public interface IntResultCallback {
        void completed(int result);
    }

    public interface StringResultCallback {
        void completed(String result);
    }

    public interface BooleanResultCallback {
        void completed(boolean result);
    }

    public interface ReceiveResultCallback {
        void completed(boolean result);
    }

    /**
     * Asks the hub for the store's open orders and processes them. Does nothing when the cloud is
     * not configured or another collection is still running.
     */
    public static void getPendingOrders() {
        if (!cCloudCommon.isConfigured()) return;
        // tryAcquire does not wait. Every path after this point must reach release() exactly once,
        // or no later collection can start.
        if (!CommonProcess.INSTANCE.getPendingOrdersSemaphore().tryAcquire()) return;

        try {
            cOrderQuery query = new cOrderQuery();
            // Only the first PAGE_SIZE open orders, oldest first, are fetched. The rest come in
            // later collections.
            query.offset = 0;
            query.limit = PAGE_SIZE;
            query.companyId = cCloudCommon.getSelectedCompany();
            query.addStoreFilter("eq", cCloudCommon.getSelectedStore(), null);
            // An order in any of these four states counts as open.
            query.addStatusFilter("in", null, new String[]{
                    cCloudOrder.getOrderStatusAsString(cCloudOrder.OrderStatus.processed),
                    cCloudOrder.getOrderStatusAsString(cCloudOrder.OrderStatus.sent),
                    cCloudOrder.getOrderStatusAsString(cCloudOrder.OrderStatus.received),
                    cCloudOrder.getOrderStatusAsString(cCloudOrder.OrderStatus.accepted)});
            query.addSorting("date", "asc");

            cRestfulGetPendingOrders request = new cRestfulGetPendingOrders(query);
            // The callback runs on the worker thread, so the order chain does not start on the
            // main thread.
            request.setReturnInMainThread(false);
            request.setRequestCallback(new cRestfulBase.RequestCallback() {
                @Override
                public void onStep(String step) {
                }

                @Override
                public void onFinished(Object caller, cRestfulBase.RequestResultStatus status, Object data) {
                    // A failed request, no data or a null list ends the collection at once.
                    if (status == cRestfulBase.RequestResultStatus.Successful && data != null
                            && ((cOrdersResult) data).values != null) {
                        // Starts at the first order with no new tickets counted.
                        processOrders(((cOrdersResult) data).values, 0, 0);
                    } else {
                        release();
                    }
                }
            });
            request.run();
        } catch (Exception e) {
            // When building or starting the request throws, the permit is released here.
            pMessage.AddErrorLog(TAG, e.getMessage(), e);
            release();
        }
    }

    /**
     * Handles orders[index], then the next one; at the end tells how many new tickets came in.
     */
    private static void processOrders(final Order[] orders, final int index, final int received) {
        // The normal end of the chain: the permit is held until the last order has been handled.
        if (index >= orders.length) {
            // The ticket list is refreshed only when at least one new ticket came in.
            if (received > 0) psCommon.INSTANCE.refreshTicketAdapterAndNotify();
            release();
            return;
        }
        try {
            // The next order starts only from this callback, so orders never overlap. Callbacks
            // that run synchronously deepen the call stack by one per order.
            processOrder(orders[index], received, new IntResultCallback() {
                @Override
                public void completed(int result) {
                    processOrders(orders, index + 1, result);
                }
            });
        } catch (Exception e) {
            pMessage.AddErrorLog(TAG, e.getMessage(), e);
            // An order that throws is skipped and the count stays unchanged.
            processOrders(orders, index + 1, received);
        }
    }

    /**
     * One order: a new one becomes a ticket (the count grows by one once it is saved and
     * accepted), a known one reports its ticket's state. The callback gets the count.
     */
    private static void processOrder(final Order order, final int received, final IntResultCallback callback) {
        sdTicket ticket = cTicket.getzTicket().GetTicketByOrderId(order.getId());
        if (ticket != null) {
            // A known order needs no ticket number and leaves the count unchanged.
            new TicketStatusCallback(ticket, callback, received, order).completed(true);
            return;
        }
        final sdTicket newTicket = order.getLegacyTicket();
        // The count already includes this order. TicketNumberCallback decides which count reaches
        // the callback.
        final TicketNumberCallback numberCallback = new TicketNumberCallback(newTicket, order, callback, received + 1);
        // Each new order asks this terminal's ticket service for the next number.
        syTickets.nextTicket(false, fpConfigData.getTerminal(), false, new syTickets.INextCallback() {
            @Override
            public void completed(boolean isOk, String value) {
                if (isOk) {
                    numberCallback.completed(value);
                } else {
                    // Without a number the order stays on the hub for the next collection.
                    callback.completed(received);
                }
            }
        });
    }

    /**
     * Sets an order's status on the hub. The callback runs once the request ends, whatever its
     * outcome (a failure is logged), so a collection never stalls; an order whose status did not
     * change comes back in the next collection.
     */
    public static void changeOrderStatus(String orderId, String status, final IProcessCompletedCallback callback) {
        cRestfulSetOrderStatus request = new cRestfulSetOrderStatus(orderId, status);
        request.setRequestCallback(new cRestfulBase.RequestCallback() {
            @Override
            public void onStep(String step) {
            }

            @Override
            public void onFinished(Object caller, cRestfulBase.RequestResultStatus result, Object data) {
                if (result != cRestfulBase.RequestResultStatus.Successful) {
                    pMessage.AddErrorLog(TAG, "changeOrderStatus " + orderId + " " + status + ": " + result, null);
                }
                // Runs on success and failure alike, so the order chain always continues.
                if (callback != null) callback.completed();
            }
        });
        request.run();
    }

    /**
     * Saves the ticket through the terminal's ticket service; true when it was stored.
     */
    public static void saveTicket(sdTicket ticket, final ReceiveResultCallback callback) {
        syTickets.saveTicket(false, ticket, new syTickets.ISaveTicket() {
            @Override
            public void completed(syTickets.syResult result) {
                // Any result other than syOK counts as not stored.
                if (callback != null) callback.completed(result == syTickets.syResult.syOK);
            }
        });
    }

    private static void release() {
        // Must run exactly once for each permit taken in getPendingOrders.
        CommonProcess.INSTANCE.getPendingOrdersSemaphore().release();
    }
}
