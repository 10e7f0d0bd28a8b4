/*
 * One page of customers: the values array plus an elements count.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cCustomerListResponse {
    public int elements;
    public cCustomer [] values;
}
