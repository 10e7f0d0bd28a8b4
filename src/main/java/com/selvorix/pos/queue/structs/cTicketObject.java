/*
 * Plain JSON payload naming one ticket to fiscalize, with training flag.
 */
package com.selvorix.pos.queue.structs;

public class cTicketObject {
    public String Caja;
    public Integer  Numticket;
    public boolean Training;
}
