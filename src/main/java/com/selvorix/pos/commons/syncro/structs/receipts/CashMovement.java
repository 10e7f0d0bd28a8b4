/*
 * Plain public-field holder with no logic; all five fields are Strings.
 */
package com.selvorix.pos.commons.syncro.structs.receipts;

public class CashMovement {
    public String code;
    public String terminal;
    public String movement;
    public String line;
    public String training;

}
