/*
 * Starts the cancel-payment flow by showing a non-modal confirm question with localized texts. The
 * exporter, context and completion kept here are read later by each link of the chain:
 * ConfirmDialogListener, CancelConfirmRunnable, CancelDoneCallback and CancelDoneRunnable, each
 * holding a reference to the one before.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.cCore;

public class CancelPaymentRunnable implements Runnable {
    public final cExporterEDRAUTOMATED exporter;
    public final Context context;
    public final com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.PaymentCompletionCallback completion;

    public CancelPaymentRunnable(
            final cExporterEDRAUTOMATED exporter,
            final Context context,
            final com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.PaymentCompletionCallback completion
    ) {
        this.exporter = exporter;
        this.context = context;
        this.completion = completion;
    }

    @Override
    public void run() {
        final String message = cCore.INSTANCE.getMasterLanguageString("EDR_SURE_TO_CANCEL_PAYMENT");
        // Nothing is cancelled at this point; the cancel only starts if the listener receives an
        // OK result.
        pQuestion.RunNoModal(
                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                message,
                context,
                new ConfirmDialogListener(this)
        );
    }
}
