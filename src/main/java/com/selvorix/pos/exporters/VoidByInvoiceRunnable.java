/*
 * Launches the external app's void request on a worker thread, sending the payment's reference
 * number as the invoice together with the configured credentials. It then registers a
 * VoidByInvoiceResultCallback to receive the activity result.
 */
package com.selvorix.pos.exporters;

import android.content.Intent;

import androidx.appcompat.app.AppCompatActivity;

import com.selvorix.pos.commons.persistence.cTicket;

public class VoidByInvoiceRunnable implements Runnable {

    public final cExporterLARO laro;
    public final cTicket.PaymentStructCommon common;
    public final cExporterLARO.ResponseCallback callback;

    public VoidByInvoiceRunnable(final cExporterLARO argLaro, final cTicket.PaymentStructCommon argReference, final cExporterLARO.ResponseCallback argCallback) {
        this.laro = argLaro;
        this.common = argReference;
        this.callback = argCallback;
    }

    @Override
    public void run() {
        final Intent intent = laro.mContext.getPackageManager().getLaunchIntentForPackage("com.laro.coolpoint");
        if (intent == null) {
            // A missing app ends the run with a failed text result and error code 0, before any
            // result callback is registered.
            laro.SendResponseCallback(callback, true, 0, false, "LARO_LIBRARY_NOT_FOUND");
            return;
        }
        // Clears the FLAG_ACTIVITY_NEW_TASK that a launch intent carries, so
        // startActivityForResult can return a result to the calling activity.
        intent.setFlags(0);

        intent.putExtra("REQUEST_INVOICE", common.referenceNumber);
        intent.putExtra("REQUEST_USERNAME", laro.getField("userID").value);
        intent.putExtra("REQUEST_USERPASSWORD", laro.getField("password").value);
        intent.putExtra("REQUEST_ACTION", "A");
        //Start activity
        ((AppCompatActivity) laro.mContext).startActivityForResult(intent, 8100);
        cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(new VoidByInvoiceResultCallback(this));

        // Recorded for ProcessResponse, which copies it into infoExtra.
        laro.OPERATION = "VOID";
    }

}
