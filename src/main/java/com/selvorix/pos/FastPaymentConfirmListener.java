/*
 * Starts the fast payment flow after the cashier confirms: only an OK answer posts a
 * FastPaymentStarter to the main thread, which reads this listener's payment and ticket payment;
 * other answers are ignored.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

public class FastPaymentConfirmListener implements pQuestion.OnDialogResult {
    public final pPayment payment;
    public final sdTicketPayment ticketPayment;

    public FastPaymentConfirmListener(final pPayment payment, final sdTicketPayment ticketPayment)
    {
        this.payment = payment;
        this.ticketPayment = ticketPayment;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result)
    {
        if (result == pQuestion.DialogResult.OK){
            new Handler(Looper.getMainLooper()).post(new FastPaymentStarter(this));
        }
    }
}
