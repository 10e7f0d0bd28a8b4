/*
 * Applies the answer to the vale payment question: on OK the vale is added to the payment lines
 * with a negated amount, and the returned line becomes the payment's current vale; otherwise only
 * the keyboard is cleared.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.components.cTicketLineasCobro;

public class ValePaymentRunnable implements Runnable 
{
    public final ValePaymentConfirmListener listener;

    public final pQuestion.DialogResult dialogResult;

    public ValePaymentRunnable(final ValePaymentConfirmListener listener, final pQuestion.DialogResult dialogResult)
    {
        this.listener = listener;
        this.dialogResult = dialogResult;
    }

    @Override
    public void run() 
    {
        if (dialogResult == pQuestion.DialogResult.OK)
        {
            cTicketLineasCobro paymentsView = pPayment.getPaymentLines(listener.payment);
            // A vale of 12 is added as -12.
            listener.payment.setCurrentVale(paymentsView.addPaymentVale(listener.valeCode,-listener.amount));
            listener.payment.keyboard.clearValue();
            listener.payment.refreshTotals();
        }
        else
            pPayment.getPaymentKeyboard(listener.payment).clearValue();

    }
}
