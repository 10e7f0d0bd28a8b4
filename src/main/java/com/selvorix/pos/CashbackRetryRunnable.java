/*
 * Runs when the user declines to cancel: calls handleCashBackSelection on the payment screen
 * again, with the amount and the two payments the original click listener kept.
 */
package com.selvorix.pos;

public class CashbackRetryRunnable implements Runnable {
    public final CashbackQuestionListener questionListener;

    public CashbackRetryRunnable(CashbackQuestionListener listener) {
        this.questionListener = listener;
    }

    @Override
    public void run() {
        CashbackCancelClickListener click = questionListener.clickListener;
        click.outer.handleCashBackSelection(click.amount, click.payment, click.cashbackPayment);
    }
}
