/*
 * Runs on the main thread with a dialog result taken from PaymentDialogCallback. OK adds a payment
 * line for the method and amount in the owner's currency code. Any other result adds the amount
 * back onto the held ticket payment, if there is one.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

class PaymentResultPoster implements Runnable {
    private final PaymentDialogCallback callback;
    private final pQuestion.DialogResult result;

    PaymentResultPoster(PaymentDialogCallback callback, pQuestion.DialogResult result) {
        this.callback = callback;
        this.result = result;
    }

    @Override
    public void run() {
        if (result == pQuestion.DialogResult.OK) {
            // With no payment lines, an OK result changes nothing.
            if (pPayment.getPaymentLines(callback.owner) != null) {
                callback.owner.paymentLines.addPayment(callback.paymentMethod, callback.amount, callback.owner.currencyCode);
            }
            return;
        }
        if (callback.ticketPayment != null) {
            // The same raw amount goes into all three fields, the currency one included, with no
            // rate conversion; importe 50 plus amount 20 gives 70 in each.
            callback.ticketPayment.setImporte(callback.ticketPayment.getImporte() + callback.amount);
            callback.ticketPayment.setImporteDivisa(callback.ticketPayment.getImporteDivisa() + callback.amount);
            callback.ticketPayment.setTotalRecibido(callback.ticketPayment.getTotalRecibido() + callback.amount);
        }
    }
}
