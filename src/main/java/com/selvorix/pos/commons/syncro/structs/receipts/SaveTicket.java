/*
 * Plain holder: two String fields and one boolean that starts false.
 */
package com.selvorix.pos.commons.syncro.structs.receipts;

public class SaveTicket {
    public String ticket;
    public boolean printKitchen;
    public String training;
}
