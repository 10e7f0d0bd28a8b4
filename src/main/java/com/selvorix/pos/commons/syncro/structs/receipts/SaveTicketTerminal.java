/*
 * Plain public-field holder with no logic; all three fields are Strings.
 */
package com.selvorix.pos.commons.syncro.structs.receipts;

public class SaveTicketTerminal {
    public String ticket;
    public String terminal;
    public String training;
}
