/*
 * Plain public-field holder with no logic; both fields are Strings.
 */
package com.selvorix.pos.commons.syncro.structs.receipts;

public class PrintRecibo {
    public String recibo;
    public String terminal;
}
