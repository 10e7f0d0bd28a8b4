/*
 * Completion hook for the payments-then-ticket choice: when the payment reprint finishes, it
 * prints the ticket held by the runnable's listener.
 */
package com.selvorix.pos;

public class ChoiceFinishedCallback implements com.selvorix.pos.pSales.FinishedCallback {
    public final ChoiceActionRunnable action;

    public ChoiceFinishedCallback(final ChoiceActionRunnable action) {
        this.action = action;
    }

    @Override
    public void finished() {
        action.listener.sales.printTicket(action.listener.ticket);
    }
}
