/*
 * Runnable that, when run, opens the exporter's dialog, sets its main and device status lines to
 * reprinting texts from the master language strings, then asks the exporter to reprint one
 * payment. Every input is captured as a final field at construction and read in run.
 */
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
    public final Double gratuity;
    public final boolean forceNoCard;
    public final boolean printSecondVoucher;
    public final Context context;

    /**
     * Both flags and the gratuity are handed unchanged to sendReprint.
     */
    public ReprintTask(cExporterADYENNYC1 exporter, cTicket.PaymentStructCommon payment, Double gratuity, boolean forceNoCard, boolean printSecondVoucher, Context context) {
        this.exporter = exporter;
        this.payment = payment;
        this.gratuity = gratuity;
        this.forceNoCard = forceNoCard;
        this.printSecondVoucher = printSecondVoucher;
        this.context = context;
    }

    @Override
    public void run() {
        // The dialog is opened before either status text is set and before the request is sent.
        this.exporter.showDialog();
        this.exporter.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        this.exporter.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        // The request goes out last, after both status texts are in place, and its outcome is
        // reported to a callback constructed with this task.
        this.exporter.sendReprint(payment, gratuity, forceNoCard, printSecondVoucher, new Nyc1ReprintResultCallback(this));
    }
}
