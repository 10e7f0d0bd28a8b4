/*
 * Plain JSON payload naming a refund ticket and the ticket it refunds.
 */
package com.selvorix.pos.queue.structs;

public class cAbonoObject {
    public String Caja;
    public Integer  Numticket;
    public String CajaAbonado;
    public Integer NumticketAbonado;
    public boolean Training;
}
