/*
 * Runs the reprint option picked in a list dialog on the main thread, calling print or
 * payment-reprint methods of the listener's sales screen for the listener's ticket.
 */
package com.selvorix.pos;

public class ChoiceActionRunnable implements Runnable {
    public final ListItemClickListener listener;
    public final int choice;

    public ChoiceActionRunnable(final ListItemClickListener listener, final int choice) {
        this.listener = listener;
        this.choice = choice;
    }

    @Override
    public void run() {
        // 0: ticket only, 1: payments only, 2: payments followed by the ticket
        switch (choice) {
            case 0:
                listener.sales.printTicket(listener.ticket);
                break;
            case 1:
                listener.sales.reprintTicketPayments(listener.ticket,null);
                break;
            case 2:
                // The callback prints the ticket only after the payment reprint reports it has
                // finished, which produces the payments-then-ticket order.
                listener.sales.reprintTicketPayments(listener.ticket,new ChoiceFinishedCallback(this));
                break;
        }
    }
}
