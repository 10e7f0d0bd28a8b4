/*
 * Second link of the table-join chain. After a successful save it deletes the joined tickets'
 * receipts, starting from index 1, and passes on a JoinTableDoneCallback; a failure ends the chain
 * with no message.
 */
package com.selvorix.pos;

public class JoinTableDeleteCallback implements pPark.IJoinTableTicketsSaveReceipt {

    public final JoinTableSaveCallback joinTableSaveCallback;

    @Override
    public void completed(boolean successful) {
        if (successful) {
            this.joinTableSaveCallback.park.joinTableTicketsDeleteReceipts(this.joinTableSaveCallback.tickets, 1, new JoinTableDoneCallback(this));
        }
    }

    public JoinTableDeleteCallback(JoinTableSaveCallback joinTableSaveCallback) {
        this.joinTableSaveCallback = joinTableSaveCallback;
    }
}
