/*
 * Plain public-field holder with no logic; all six fields are Strings.
 */
package com.selvorix.pos.commons.syncro.structs.receipts;

public class DeleteTicket {
    public String code;
    public String user;
    public String terminal;
    public String onlyowner;
    public String fulldelete;
    public String training;
}
