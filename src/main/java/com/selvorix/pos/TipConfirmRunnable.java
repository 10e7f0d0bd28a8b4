/*
 * Applies a confirmed tip. If the absolute pending amount exceeds the absolute tips calculated for
 * the ticket, the cashier is asked again through TipLimitDialogListener; otherwise a payment line
 * for the negated pending amount is added at once. A non-OK answer only clears the keyboard.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;

public class TipConfirmRunnable implements Runnable
{
    public final TipConfirmListener listener;

    public final pQuestion.DialogResult dialogResult;

    public TipConfirmRunnable(final TipConfirmListener listener, final pQuestion.DialogResult dialogResult)
    {
        this.listener = listener;
        this.dialogResult = dialogResult;
    }

    @Override
    public void run()
    {
        if (dialogResult == pQuestion.DialogResult.OK)
        {
            double toBePayed = Math.abs(pPayment.invokeGetPendingAmount(listener.payment));
            // Example: a pending amount of -15 and tips of 10 compare as 15 > 10, so the limit
            // question is shown.
            if (Math.abs(toBePayed)>Math.abs(listener.payment.calculateTips(listener.payment.ticket)))
            {
                new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString("MAX_TIP_REACHED"), listener.payment).setOnDialogResult(new TipLimitDialogListener(this)).RunNoModal();
            }
            else {
                // A pending amount of -5 adds a payment line of 5, and the current vale is cleared
                // afterwards.
                listener.payment.paymentLines.addPayment(listener.paymentMethod, -listener.payment.getPendingAmount(), listener.payment.currencyCode);
                listener.payment.setCurrentVale(null);
                listener.payment.keyboard.clearValue();
                listener.payment.refreshTotals();
            }
        }
        else
        pPayment.getPaymentKeyboard(listener.payment).clearValue();

    }
}
