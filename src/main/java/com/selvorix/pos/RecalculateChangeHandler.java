/*
 * When the fast payment asks to recalculate change, this closes the payment's ticket and then
 * redisplays that ticket in the payment lines view.
 */
package com.selvorix.pos;

public class RecalculateChangeHandler implements cFastPayment.RecalcularCambioActionHandler {

    public final FastPaymentStarter starter;

    public RecalculateChangeHandler(final FastPaymentStarter starter) {
        this.starter = starter;
    }

    @Override
    public void OnRecalcular(Object source) {
        pPayment.closeTicket(starter.listener.payment);
        starter.listener.payment.paymentLines.ShowTicket(starter.listener.payment.ticket);
    }
}
