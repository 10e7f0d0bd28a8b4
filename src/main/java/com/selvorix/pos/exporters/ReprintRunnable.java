package com.selvorix.pos.exporters;

import android.content.Context;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;

/**
 * Shows the reprinting status and then runs the adjust flow with the captured payment and options.
 */
public class ReprintRunnable implements Runnable {
    public final Double val$_gratuity;
    public final boolean val$callCitizenCard;
    public final boolean val$forCloseShift;
    public final cTicket.PaymentStructCommon val$payment;
    public final cExporterADYEN this$0;
    public final Context val$view;

    public ReprintRunnable(cExporterADYEN this$0, cTicket.PaymentStructCommon paymentStructCommon, Double d, boolean z, boolean z2, Context context) {
        this.this$0 = this$0;
        this.val$payment = paymentStructCommon;
        this.val$_gratuity = d;
        this.val$callCitizenCard = z;
        this.val$forCloseShift = z2;
        this.val$view = context;
    }

    @Override
    public void run() {
        this.this$0.showDialog();
        this.this$0.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        this.this$0.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_REPRINTING"), cExporterPaymentSkeleton.StatusKind.Normal);
        // The dialog is shown before the flow starts so the status text is visible while it runs.
        this.this$0.startAdjustFlow(this.val$payment, this.val$_gratuity, this.val$callCitizenCard, this.val$forCloseShift, new ReprintResultCallback(this));
    }
}
