/*
 * Describes a price time slot whose fromDate and toDate are kept as strings, not parsed dates.
 */
package com.selvorix.pos.commons.syncro.structs;

import androidx.annotation.Keep;

@Keep
@SuppressWarnings("unused")
public class PricesTimeSlot {
    public String id;
    public String code;
    public String rName;
    public String fromDate;
    public String toDate;
    public String data;
    public String status;
}
