/*
 * Callback for one payment export during a payment reprint. Whatever the result, it posts a
 * NextPaymentRunnable for the next index to the main thread, so the payments are reprinted one
 * after another. The ticket, payment list and finished callback pass unchanged along the loop.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

import java.util.ArrayList;

public class PaymentExportCallback implements cExporterPaymentSkeleton.OnExporterPaymentCallBack {
    public final pPark park;
    public final int index;
    /**
     * A raw list: the loop only reads its size, and it is passed on to reprintPaymentAt as it is.
     */
    public final ArrayList payments;
    public final sdTicket ticket;
    public final com.selvorix.pos.pPark.FinishedCallback finishedCallback;

    public PaymentExportCallback(final pPark park, final int index, final ArrayList payments, final sdTicket ticket, final com.selvorix.pos.pPark.FinishedCallback finishedCallback) {
        this.park = park;
        this.index = index;
        this.payments = payments;
        this.ticket = ticket;
        this.finishedCallback = finishedCallback;
    }

    @Override
    public void onResult(Object sender, cExporterPaymentSkeleton.PaymentResult paymentResult, String s, int i, cTicket.PaymentStructCommon paymentStructCommon, sdTicketPayment payment) {
        Handler handler = new Handler(Looper.getMainLooper());
        // After payment 0 the next step is index 1; once the index reaches payments.size(), the
        // loop ends in NextPaymentRunnable.
        handler.post(new NextPaymentRunnable(this, this.index + 1));
    }
}
