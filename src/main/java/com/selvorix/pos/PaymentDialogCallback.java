/*
 * Holds a payment method, an amount and an optional ticket payment while a question dialog is
 * open. Whatever the dialog result, handling is handed to PaymentResultPoster on the Android main
 * looper.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

class PaymentDialogCallback implements pQuestion.OnDialogResult {
    final pPayment owner;
    final String paymentMethod;
    final double amount;
    final sdTicketPayment ticketPayment;

    PaymentDialogCallback(pPayment owner, String paymentMethod, double amount, sdTicketPayment ticketPayment) {
        this.owner = owner;
        this.paymentMethod = paymentMethod;
        this.amount = amount;
        this.ticketPayment = ticketPayment;
    }

    @Override
    public void onResult(Object formClose, pQuestion.DialogResult dialogResult) {
        // Posting through a main-looper Handler lets onResult be called from any thread while the
        // ticket and payment lines change only on the UI thread.
        Handler h = new Handler(Looper.getMainLooper());
        h.post(new PaymentResultPoster(this, dialogResult));
    }

}
