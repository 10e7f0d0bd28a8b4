/*
 * Applies the cashier's answer to the balance-exceeds question: on OK it pays the whole remaining
 * account balance with the chosen method instead of the requested amount, and on any other answer
 * it only clears the keyboard entry.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.components.cTicketLineasCobro;

public class BalanceExceedsDialogRunnable implements Runnable
{
    public final BalanceExceedsDialogListener listener;

    public final pQuestion.DialogResult dialogResult;

    public BalanceExceedsDialogRunnable(final BalanceExceedsDialogListener listener,final pQuestion.DialogResult dialogResult)
    {
        this.listener = listener;
        this.dialogResult = dialogResult;
    }

    @Override
    public void run()
    {
        if (dialogResult == pQuestion.DialogResult.OK)
        {
            CashlessAccountBalanceRunnable runnable = listener.balanceRunnable;
            cTicketLineasCobro paymentsView = pPayment.getPaymentLines(runnable.lookup.payment);
            // The balance, not runnable.amount, is added, so a request of 50 against a balance of
            // 30 records a payment line of 30.
            paymentsView.addPayment(runnable.paymentMethod, runnable.accountResult.account.balance, runnable.lookup.payment.currencyCode);
            runnable.lookup.payment.keyboard.clearValue();
            runnable.lookup.payment.refreshTotals();
        }else
            pPayment.getPaymentKeyboard(listener.balanceRunnable.lookup.payment).clearValue();
    }
}
