/*
 * Asks the user in a non-modal question dialog whether to cancel the current payment. The
 * exporter, context and optional callback sit in public final fields so that ConfirmCancelResult
 * and CancelPaymentCompletion can reach them later. Nothing is cancelled here; cancellation
 * happens only if the answer is OK.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.cCore;

public class ConfirmCancelPayment implements Runnable {
    public final cExporterEDRPAYCOMPLETE owner;
    public final Context context;
    public final com.selvorix.pos.exporters.edr.CompletionCallback callback;

    public ConfirmCancelPayment(cExporterEDRPAYCOMPLETE owner, Context context,
                         com.selvorix.pos.exporters.edr.CompletionCallback callback) {
        this.owner = owner;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        cCore core = cCore.INSTANCE;
        String message = core.getMasterLanguageString("EDR_SURE_TO_CANCEL_PAYMENT");
        // Both the title and the body are looked up by key in the master language table, and the
        // result handler gets this instance as its owner.
        pQuestion.RunNoModal(core.getMasterLanguageString("Informacion_al_usuario"),
                message, context, new ConfirmCancelResult(this));
    }
}
