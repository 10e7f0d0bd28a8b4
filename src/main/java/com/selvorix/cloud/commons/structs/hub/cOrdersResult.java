/*
 * Holds a page of orders together with a separate elements count.
 */
package com.selvorix.cloud.commons.structs.hub;

import com.selvorix.pos.commons.persistence.order.Order;

public class cOrdersResult {
    public int elements;
    public Order[] values;
}
