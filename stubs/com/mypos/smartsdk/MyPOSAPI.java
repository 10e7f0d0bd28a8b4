// Stand-in for the myPOS Smart SDK (com.mypos.smartsdk, not served here): only the members the POS calls.
package com.mypos.smartsdk;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;

import java.util.List;

/**
 * Starts the myPOS terminal app's payment and refund screens for a result, and sends broadcasts to it. The
 * terminal is a device: whether a payment is approved or declined is the answer its screen gives back to
 * onActivityResult (extras status, transaction_approved ...), as the POS's own flow reads it.
 */
public final class MyPOSAPI {
    public static final String ACTION_PAYMENT = "com.mypos.action.PAYMENT";
    public static final String ACTION_REFUND = "com.mypos.action.REFUND";

    private MyPOSAPI() {
    }

    public static void openPaymentActivity(Activity activity, MyPOSPayment payment, int requestCode) {
        Intent intent = new Intent(ACTION_PAYMENT);
        intent.putExtra("product_amount", payment.getProductAmount());
        intent.putExtra("currency", payment.getCurrency().name());
        intent.putExtra("foreign_transaction_id", payment.getForeignTransactionId());
        intent.putExtra("tipping_mode", payment.isTippingModeEnabled());
        intent.putExtra("tip_amount", payment.getTipAmount());
        intent.putExtra("operator_code", payment.getOperatorCode());
        intent.putExtra("reference_number", payment.getReference());
        intent.putExtra("reference_number_type", payment.getReferenceType());
        intent.putExtra("print_merchant_receipt", payment.getPrintMerchantReceipt());
        intent.putExtra("print_customer_receipt", payment.getPrintCustomerReceipt());
        activity.startActivityForResult(intent, requestCode);
    }

    public static void openRefundActivity(Activity activity, MyPOSRefund refund, int requestCode) {
        Intent intent = new Intent(ACTION_REFUND);
        intent.putExtra("refund_amount", refund.getRefundAmount());
        intent.putExtra("currency", refund.getCurrency().name());
        intent.putExtra("foreign_transaction_id", refund.getForeignTransactionId());
        intent.putExtra("print_merchant_receipt", refund.getPrintMerchantReceipt());
        intent.putExtra("print_customer_receipt", refund.getPrintCustomerReceipt());
        activity.startActivityForResult(intent, requestCode);
    }

    /** Sends the broadcast to each receiver that takes it by name (implicit broadcasts don't reach apps). */
    public static void sendExplicitBroadcast(Context context, Intent intent) {
        List<ResolveInfo> receivers = context.getPackageManager().queryBroadcastReceivers(intent, 0);
        if (receivers == null || receivers.isEmpty()) {
            context.sendBroadcast(intent);
            return;
        }
        for (ResolveInfo info : receivers) {
            Intent explicit = new Intent(intent);
            explicit.setComponent(new ComponentName(info.activityInfo.packageName, info.activityInfo.name));
            context.sendBroadcast(explicit);
        }
    }
}
