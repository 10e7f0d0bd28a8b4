/*
 * Handles the answer to the maximum-tip question: on OK the tip is added anyway as a payment line
 * for the negated pending amount, the current vale is cleared and totals are refreshed; other
 * answers leave the keyboard value and the lines untouched.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.components.cTicketLineasCobro;

public class TipLimitDialogListener implements pQuestion.OnDialogResult
{

    public final TipConfirmRunnable runnable;

    public TipLimitDialogListener(final TipConfirmRunnable runnable)
    {
        this.runnable = runnable;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result)
    {
        if (result == pQuestion.DialogResult.OK)
        {
            cTicketLineasCobro paymentsView = pPayment.getPaymentLines(runnable.listener.payment);

            paymentsView.addPayment(runnable.listener.paymentMethod, -runnable.listener.payment.getPendingAmount(), runnable.listener.payment.currencyCode);
            runnable.listener.payment.setCurrentVale(null);
            runnable.listener.payment.keyboard.clearValue();
            runnable.listener.payment.refreshTotals();
        }
    }
}
