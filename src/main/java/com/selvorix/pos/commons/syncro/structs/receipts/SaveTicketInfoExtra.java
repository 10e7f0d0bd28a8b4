/*
 * Plain public-field holder with no logic; all four fields are Strings.
 */
package com.selvorix.pos.commons.syncro.structs.receipts;

public class SaveTicketInfoExtra {
    public String code;
    public String infoExtra;
    public String terminal;
    public String training;
}
