/*
 * Plain holder: three String fields and two booleans that start false.
 */
package com.selvorix.pos.commons.syncro.structs.receipts;

public class KitchenPrint {
    public String ticket;
    public boolean passToKitchen;
    public String productPrint;
    public boolean claimToKitchen;
    public String orderCode;
}
