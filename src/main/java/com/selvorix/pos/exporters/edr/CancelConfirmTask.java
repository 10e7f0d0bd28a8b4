/*
 * Asks the user, in a non-modal question dialog with localized title and text, whether to cancel
 * the current payment. The answer goes to a CancelDialogResultHandler that holds this task, which
 * is how the later cancel step reaches the exporter, context and completion listener kept here.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.cCore;

public class CancelConfirmTask implements Runnable {
    public final cExporterEDRVNE exporter;
    public final Context context;
    /**
     * May be null; PaymentCancelRunnable checks for null before calling it.
     */
    public final com.selvorix.pos.exporters.edr.cExporterEDRVNE.CompletionListener completion;

    public CancelConfirmTask(cExporterEDRVNE exporter, Context context, com.selvorix.pos.exporters.edr.cExporterEDRVNE.CompletionListener completionListener) {
        this.exporter = exporter;
        this.context = context;
        this.completion = completionListener;
    }

    @Override
    public void run() {
        cCore m = cCore.INSTANCE;
        String msg = m.getMasterLanguageString("EDR_SURE_TO_CANCEL_PAYMENT");

        pQuestion.RunNoModal(
                m.getMasterLanguageString("Informacion_al_usuario"),
                msg,
                context,
                new CancelDialogResultHandler(this)
        );
    }
}
