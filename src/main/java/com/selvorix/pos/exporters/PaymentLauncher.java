/*
 * Starts a myPOS SDK sale on a worker thread. The run method marks the exporter's shared OPERATION
 * as a sale and builds a MyPOSPayment from the exporter's currency and voucher settings. It then
 * opens the payment activity and registers a MyposPaymentResultCallback wrapping this launcher as
 * the exporter's static intent-result handler. The constructor only stores the values that run
 * reads.
 */
package com.selvorix.pos.exporters;

import android.app.Activity;

import com.mypos.smartsdk.MyPOSAPI;
import com.mypos.smartsdk.MyPOSPayment;

import java.util.UUID;

/**
 * Runs on a worker thread: opens the myPOS payment activity, then registers MyposPaymentResultCallback
 * to receive the result.
 */
class PaymentLauncher implements Runnable {
    final cExporterMYPOS exporter;
    final double amount;
    final String reference;
    final cExporterMYPOS.ResponseCallback callback;
    final Double tip;

    public PaymentLauncher(final cExporterMYPOS exporter, final Double tip, final double amount, final String reference, final cExporterMYPOS.ResponseCallback callback) {
        this.exporter = exporter;
        this.tip = tip;
        this.amount = amount;
        this.reference = reference;
        this.callback = callback;
    }

    @Override
    public void run() {
        // A null tip turns tipping mode off and sends a tip of 0.0. A tip of 2.5 turns it on with
        // tipAmount 2.5, while productAmount stays the untipped amount.
        final Double tip = this.tip;
        double tipAmount;
        boolean tippingModeEnabled;
        if (tip != null) {
            tipAmount = tip;
            tippingModeEnabled = true;
        } else {
            tippingModeEnabled = false;
            tipAmount = 0.0;
        }
        this.exporter.OPERATION = "SALE";
        MyPOSPayment myPOSPayment = MyPOSPayment.builder().productAmount(this.amount).currency(exporter.getDefaultCurrencyForMyPos()).foreignTransactionId(UUID.randomUUID().toString()).tippingModeEnabled(tippingModeEnabled).tipAmount(tipAmount).operatorCode("1").reference(this.reference, 1).printMerchantReceipt(this.exporter.getPrintMerchantVoucherInt()).printCustomerReceipt(this.exporter.getPrintCustomerVoucherInt()).build();
        MyPOSAPI.openPaymentActivity((Activity) this.exporter.mContext, myPOSPayment, 8100);
        cExporterMYPOS.setPaymentGatewayIntentResultCallback(new MyposPaymentResultCallback(this));
    }
}
