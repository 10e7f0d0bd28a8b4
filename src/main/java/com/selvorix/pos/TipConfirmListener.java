/*
 * Holds the payment and method for a tip question and forwards the cashier's answer to
 * TipConfirmRunnable on the main thread, whatever the answer is.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class TipConfirmListener implements pQuestion.OnDialogResult
{
    public final pPayment payment;
    public final String paymentMethod;

    public TipConfirmListener(final pPayment payment, final String paymentMethod)
    {
        this.payment = payment;
        this.paymentMethod = paymentMethod;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result)
    {
        new Handler(Looper.getMainLooper()).post(new TipConfirmRunnable(this,result));
    }

}
