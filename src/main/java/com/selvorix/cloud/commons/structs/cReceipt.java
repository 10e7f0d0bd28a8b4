/*
 * Wraps one sdTicket under the field Receipt.
 */
package com.selvorix.cloud.commons.structs;

import com.selvorix.pos.commons.persistence.sdTicket;

public class cReceipt {
    //region variables
    public sdTicket Receipt;
    //endregion;
}
