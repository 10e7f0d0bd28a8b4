/*
 * Store-level query carrying company id, store id and an outDate string.
 */
package com.selvorix.cloud.commons.structs.setup;

public class cOutOfStockCheck {
    public String idCompany;
    public String idStore;
    public String outDate;
}
