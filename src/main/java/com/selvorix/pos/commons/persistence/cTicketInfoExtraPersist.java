/*
 * Holds six ticket extra-info key names, both as an array and as a list.
 */
package com.selvorix.pos.commons.persistence;

import java.util.Arrays;
import java.util.List;

public class cTicketInfoExtraPersist {

    public static String[] CACHED_EXTRAS = new String[]{
            "OrderId",
            "OrderCode",
            "OrderCompanyId",
            "OrderServiceId",
            "OrderIsPaid",
            "OrderCancellationRequested"
    };
    /**
     * Arrays.asList wraps this same array, so a change to either shows in both.
     */
    public static List<String> CACHED_EXTRAS_LIST = Arrays.asList(CACHED_EXTRAS);

    public cTicketInfoExtraPersist() {
    }
}
