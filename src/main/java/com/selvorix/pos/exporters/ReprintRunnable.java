/*
 * Starts a reprint by showing the exporter's dialog with reprinting status lines, then running
 * startAdjustFlow on the stored payment, gratuity and the two flags. The answer goes to a
 * ReprintResultCallback that holds this runnable, so it reads the context from here when the flow
 * finishes.
 */
package com.selvorix.pos.exporters;

import android.content.Context;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;

public class ReprintRunnable implements Runnable {
    public final Double gratuity;
    public final boolean callCitizenCard;
    public final boolean forCloseShift;
    public final cTicket.PaymentStructCommon payment;
    public final cExporterADYEN exporter;
    public final Context context;

    public ReprintRunnable(cExporterADYEN exporter, cTicket.PaymentStructCommon payment, Double gratuity, boolean callCitizenCard, boolean forCloseShift, Context context) {
        this.exporter = exporter;
        this.payment = payment;
        this.gratuity = gratuity;
        this.callCitizenCard = callCitizenCard;
        this.forCloseShift = forCloseShift;
        this.context = context;
    }

    @Override
    public void run() {
        this.exporter.showDialog();
        this.exporter.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        this.exporter.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        // The dialog is shown and its status lines are set before the adjust flow starts, so the
        // callback's dismissDialog has an open dialog to close.
        this.exporter.startAdjustFlow(this.payment, this.gratuity, this.callCitizenCard, this.forCloseShift, new ReprintResultCallback(this));
    }
}
