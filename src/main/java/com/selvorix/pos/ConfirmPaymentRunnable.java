/*
 * Calls payByDevice with the confirmed amount, the payment, the cashback payment and the first
 * entry of the listener's payments list; an empty list throws IndexOutOfBoundsException here.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.sdTicketPayment;

public class ConfirmPaymentRunnable implements Runnable {
    public final ConfirmPaymentDialogListener listener;

    public ConfirmPaymentRunnable(ConfirmPaymentDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.outer.payByDevice(listener.amount, listener.payment, listener.cashbackPayment, (sdTicketPayment)listener.payments.get(0));
    }
}
