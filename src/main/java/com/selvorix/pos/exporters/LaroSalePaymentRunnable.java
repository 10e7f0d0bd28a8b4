/*
 * Starts a card sale in an external payment app by launching it for a result, with the amount and
 * the configured user and password as extras. The outcome comes back later through the
 * SalePaymentResultCallback registered with cExporterPaymentSkeleton, not through this runnable.
 * Only a missing app is reported from here, straight to the ResponseCallback.
 */
package com.selvorix.pos.exporters;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import java.text.NumberFormat;
import java.util.Locale;

public class LaroSalePaymentRunnable implements Runnable {

    public final cExporterLARO laro;
    public final double amount;
    public final Double tip;
    public final cExporterLARO.ResponseCallback callback;

    public LaroSalePaymentRunnable(final cExporterLARO argLaro, final double argAmount, final Double argTip, final cExporterLARO.ResponseCallback argCallback) {
        this.laro = argLaro;
        this.amount = argAmount;
        this.tip = argTip;
        this.callback = argCallback;
    }

    @Override
    public void run() {
        // The amount sent to the app is amount plus tip. For example, 10.0 plus 1.5 is sent as
        // "11.5".
        final double net;
        if (this.tip != null) {
            // A tip of 0 adds nothing; NumberFormat later keeps at most three decimals, so 10.1234
            // is sent as 10.123.
            net = this.amount + tip;
        } else {
            net = this.amount;
        }


            // envio el amount transaccion
            final Intent intent = laro.mContext.getPackageManager().getLaunchIntentForPackage("com.laro.coolpoint");
            if (intent == null) {
                laro.SendResponseCallback(callback, true, 0, false, "LARO_LIBRARY_NOT_FOUND");
                return;
            }
            // Clears the new-task flag the launch intent carries, since startActivityForResult
            // gets no result from an activity started in a new task.
            intent.setFlags(0);
            // Locale.US grouping can add commas: 1234.5 is formatted as "1,234.5".
            intent.putExtra("REQUEST_AMOUNT", NumberFormat.getInstance(Locale.US).format(net));
            // User and password come from the exporter's fields at each sale; mContext must be an
            // AppCompatActivity or the launch cast below throws, and the result comes back under
            // request code 8100.
            intent.putExtra("REQUEST_USERNAME", laro.getField("userID").value);
            intent.putExtra("REQUEST_USERPASSWORD", laro.getField("password").value);
            intent.putExtra("REQUEST_ACTION", "V");
            //Start activity
            ((AppCompatActivity) laro.mContext).startActivityForResult(intent, 8100);
            // Registered after launching; a result delivered before this line would find no
            // handler.
            cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(new SalePaymentResultCallback( LaroSalePaymentRunnable.this ));

        // ProcessResponse reads this when the result arrives to fill infoExtra.
        laro.OPERATION = "SALE";        }

}
