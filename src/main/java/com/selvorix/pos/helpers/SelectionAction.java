package com.selvorix.pos.helpers;

/**
 * Runs the reprint option chosen in the dialog; index 0 reprints the ticket, 1 only the card
 * vouchers, 2 the vouchers and then the ticket.
 */
public class SelectionAction implements Runnable {
    public final SelectionClickListener clickListener;
    public final int selectedIndex;

    public SelectionAction(SelectionClickListener clickListener, int selectedIndex) {
        this.clickListener = clickListener;
        this.selectedIndex = selectedIndex;
    }

    @Override
    public void run() {
        switch (selectedIndex) {
            case 0:
                clickListener.receipts.reprintTicket(clickListener.ticket);
                break;
            case 1:
                clickListener.receipts.reprintVoucher(clickListener.ticket, null);
                break;
            case 2:
                clickListener.receipts.reprintVoucher(clickListener.ticket, new ReloadCallback(this));
                break;
            // No selection or any other index does nothing.
            default:
                break;
        }
    }
}
