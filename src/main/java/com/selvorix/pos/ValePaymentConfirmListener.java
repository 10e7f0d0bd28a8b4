/*
 * Keeps the vale code and amount for a vale payment question and forwards the answer to
 * ValePaymentRunnable on the main thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class ValePaymentConfirmListener implements pQuestion.OnDialogResult  {
    public final pPayment payment;
    public final String valeCode;
    public final double amount;

    public ValePaymentConfirmListener(final pPayment payment,final String valeCode, final double amount)
    {
        this.payment = payment;
        this.valeCode = valeCode;
        this.amount = amount;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result)
    {
        // Every answer is posted, and the runnable decides between adding the vale and clearing
        // the keyboard.
        new Handler(Looper.getMainLooper()).post(new ValePaymentRunnable(this,result));
    }
}
