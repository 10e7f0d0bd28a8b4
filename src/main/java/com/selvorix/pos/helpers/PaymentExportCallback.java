/*
 * Receives the result of one payment export during a voucher reprint and schedules the next step.
 * It carries the reprint context (receipts, item list, ticket, listener) and the current position.
 * On every result it posts a NextPaymentRunnable to the main looper, which either reprints the
 * next item or ends the loop.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;
import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

import java.util.ArrayList;

public class PaymentExportCallback implements cExporterPaymentSkeleton.OnExporterPaymentCallBack {
    public final cSearchReceipts receipts;
    /**
     * Position in items of the payment whose export result this callback waits for.
     */
    public final int index;
    public final ArrayList items;
    public final sdTicket ticket;
    public final com.selvorix.pos.helpers.cSearchReceipts.ReprintFinishedListener listener;

    public PaymentExportCallback(cSearchReceipts receipts, int index, ArrayList items, sdTicket ticket, com.selvorix.pos.helpers.cSearchReceipts.ReprintFinishedListener listener) {
        this.receipts = receipts;
        this.index = index;
        this.items = items;
        this.ticket = ticket;
        this.listener = listener;
    }

    @Override
    public void onResult(Object ob,
                         cExporterPaymentSkeleton.PaymentResult result,
                         String sDevice,
                         int sParm,
                         cTicket.PaymentStructCommon payStruct,
                         sdTicketPayment payment) {
        // The result is not inspected, so a failed export still moves on to the next item.
        // Example: index 2 with 3 items gives 3, which ends the loop.
        int nextIndex = index + 1;
        new Handler(Looper.getMainLooper()).post(new NextPaymentRunnable(this, nextIndex));
    }
}
