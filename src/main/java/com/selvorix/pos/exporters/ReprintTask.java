package com.selvorix.pos.exporters;

import android.content.Context;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;

/**
 * Shows the reprinting dialog and starts the request on the exporter.
 */
public class ReprintTask implements Runnable {
    public final cExporterADYENNYC1 exporter;
    public final cTicket.PaymentStructCommon payment;
    public final Double amount;
    public final boolean flagOne;
    public final boolean flagTwo;
    public final Context context;

    /**
     * Both flags and the amount are handed unchanged to startStoredPaymentFlow.
     */
    public ReprintTask(cExporterADYENNYC1 adyennyc1, cTicket.PaymentStructCommon payment, Double amount, boolean flagOne, boolean flagTwo, Context context) {
        this.exporter = adyennyc1;
        this.payment = payment;
        this.amount = amount;
        this.flagOne = flagOne;
        this.flagTwo = flagTwo;
        this.context = context;
    }

    @Override
    public void run() {
        // The dialog is shown and both status lines are set before the request starts, so the
        // terminal's answer always finds an open dialog to dismiss.
        this.exporter.showDialog();
        this.exporter.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        this.exporter.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        // Passing this lets the callback reach the same exporter and context that opened the
        // dialog.
        this.exporter.sendReprint(payment, amount, flagOne, flagTwo, new Nyc1ReprintResultCallback(this));
    }
}
