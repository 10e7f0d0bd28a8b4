/*
 * When voucher reprinting finishes, it reprints the ticket held by the selection's click listener,
 * so vouchers print first and the ticket last.
 */
package com.selvorix.pos.helpers;

public class ReloadCallback implements com.selvorix.pos.helpers.cSearchReceipts.ReprintFinishedListener {
    public final SelectionAction selectionAction;

    public ReloadCallback(SelectionAction selectionAction) {
        this.selectionAction = selectionAction;
    }

    @Override
    public void finished() {
        selectionAction.clickListener.receipts.reprintTicket(selectionAction.clickListener.ticket);
    }
}
