/*
 * Builds a cFastPayment for the confirmed payment. It copies the payment's exporter, ticket
 * preview, drawer, customer display, recobro value and ticket into it and wires the result and
 * change-recalculation handlers. It then calls voidPaymentWithCallback with the confirmed ticket
 * payment.
 */
package com.selvorix.pos;

public class FastPaymentStarter implements Runnable{

    public final FastPaymentConfirmListener listener;

    public FastPaymentStarter(final FastPaymentConfirmListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        listener.payment.fastPayment = new cFastPayment(listener.payment, pPayment.getLockObject(listener.payment));
            listener.payment.fastPayment.mEXPY = listener.payment.exporter;
            listener.payment.fastPayment.CTICKETPREVIEW = listener.payment.ticketPreview;
            listener.payment.fastPayment.DeviceDRA = listener.payment.drawer;
            listener.payment.fastPayment.DeviceVFD = listener.payment.customerDisplay;
            listener.payment.fastPayment.RECOBRO = listener.payment.recobro;
            listener.payment.fastPayment.TICKET = listener.payment.ticket;
            listener.payment.fastPayment.setOnCobroRapidoListener(new FastPaymentResultListener(this));
            listener.payment.fastPayment.setOnRecalcularCambioActionHandler(new RecalculateChangeHandler(this));
            // Automatic checking on the payment is switched off before the call starts.
            listener.payment.autoCheckDisabled = true;

        // All configuration above must come first, so the handlers and devices are in place when
        // this call runs.
        listener.payment.fastPayment.voidPaymentWithCallback(true, listener.ticketPayment,new FastPaymentCompletedListener(this));
    }
}
