/*
 * Plain public-field holder with no logic; both fields are Strings.
 */
package com.selvorix.pos.commons.syncro.structs.receipts;

public class PrintParte {
    public String parte;
    public String terminal;
}
