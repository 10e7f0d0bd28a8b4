/*
 * Handles the fast payment result: the in-progress flag is cleared first, and on success the
 * ticket's payments are removed, the preview and payment lines are destroyed, and the payment
 * screen closes with result code 2.
 */
package com.selvorix.pos;

import android.content.Intent;

public class FastPaymentResultListener implements cFastPayment.OnCobroRapidoListener 
{
    public final FastPaymentStarter starter;

    public FastPaymentResultListener(final FastPaymentStarter starter)
    {
        this.starter = starter;
    }

    @Override
    public void onResult(Object source, boolean ok) 
    {
        pPayment.setPaymentInProgress(starter.listener.payment, false);
        if (ok) 
        {
            pPayment.removePagos(starter.listener.payment.ticket);
            starter.listener.payment.callingIntent = new Intent();
            // The returned intent carries COBRADO set to false alongside result code 2.
            starter.listener.payment.callingIntent.putExtra("COBRADO", false);
            // Null checks let views that were never created be skipped, and each field is nulled
            // afterwards.
            if (starter.listener.payment.ticketPreview != null) {
                starter.listener.payment.ticketPreview.Destroy();
            }
            starter.listener.payment.ticketPreview = null;
            if (starter.listener.payment.paymentLines != null) {
                starter.listener.payment.paymentLines.Destroy();
            }
            starter.listener.payment.paymentLines = null;
            starter.listener.payment.setResult(2, starter.listener.payment.callingIntent);
            starter.listener.payment.finish();
        }
    }
}
