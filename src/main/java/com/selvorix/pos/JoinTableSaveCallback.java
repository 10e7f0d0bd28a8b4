/*
 * First link of the table-join chain. On success it saves the tickets' receipts from index 1 and
 * passes on a JoinTableDeleteCallback built on this object, so later links can use its park and
 * ticket list.
 */
package com.selvorix.pos;

import java.util.ArrayList;

public class JoinTableSaveCallback implements pPark.IJoinTableTicketsSaveReceipt {

    public final pPark park;
    public final ArrayList tickets;

    @Override
    public void completed(boolean successful) {
        if (successful) {
            this.park.joinTableTicketsSaveReceipts(this.tickets, 1, new JoinTableDeleteCallback(this));
        }
    }

    public JoinTableSaveCallback(pPark park, ArrayList tickets) {
        this.park = park;
        this.tickets = tickets;
    }
}
