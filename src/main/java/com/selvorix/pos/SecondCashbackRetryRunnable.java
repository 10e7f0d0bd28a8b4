/*
 * Runs when the user declines to cancel: finds the CashbackDialogClickListener behind the
 * selection task and calls handleCashBackSelection again on its payment screen, with its amount,
 * first payment and second payment.
 */
package com.selvorix.pos;

public class SecondCashbackRetryRunnable implements Runnable {
    public final SecondCashbackQuestionListener questionListener;

    public SecondCashbackRetryRunnable(SecondCashbackQuestionListener listener) {
        this.questionListener = listener;
    }

    @Override
    public void run() {
        CashbackDialogClickListener parentListener = questionListener.dialogListener.selectionTask.clickListener;
        parentListener.fastPayment.handleCashBackSelection(parentListener.amount, parentListener.firstPayment, parentListener.secondPayment);
    }
}
