/*
 * Plain data holder for an order status change: the order id, friendly id, extra order ids, a date
 * and a status.
 */
package com.selvorix.cloud.commons.structs.hub;

import java.util.ArrayList;

public class cOrderChangeStatusJob {
    public String orderId;
    public String date;
    public String status;
    public ArrayList<String> additionalOrderId;
    public String friendlyId;
}
