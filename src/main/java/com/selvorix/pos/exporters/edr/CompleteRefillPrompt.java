/*
 * Asks a non-modal question, with a localized title and text, about whether to complete the
 * refill. The listener keeps a reference to this prompt, so a confirmation can later reach its
 * exporter and context.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.cCore;

public class CompleteRefillPrompt implements Runnable {
    public final cExporterEDRVNE exporter;
    public final Context context;

    public CompleteRefillPrompt(cExporterEDRVNE exporter, Context context) {
        this.exporter = exporter;
        this.context = context;
    }

    @Override
    public void run() {
        cCore core = cCore.INSTANCE;
        pQuestion.RunNoModal(core.getMasterLanguageString("Informacion_al_usuario"), core.getMasterLanguageString("EDR_SURE_TO_COMPLETE_REFILL"), this.context, new CompleteRefillDialogListener(this));
    }
}
