/*
 * Plain public-field holder with no logic; all four fields are Strings.
 */
package com.selvorix.pos.commons.syncro.structs.receipts;

public class PrintVoucher {
    public String voucher;
    public String terminal;
    public String ticket;
    public String training;
}
