/*
 * Starts the refill-cancel flow by asking the user, in a non-modal dialog, to confirm cancelling
 * the refill. It keeps the owner, context and completion callback so that the later steps, which
 * hold a reference back to this task, can finish the refill and notify the caller.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.cCore;

public class RefillCancelPromptTask implements Runnable {
    public final cExporterEDRAUTOMATED owner;
    public final com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.OperationCompletionCallback completionCallback;
    public final Context context;

    public RefillCancelPromptTask(cExporterEDRAUTOMATED owner, Context context, com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.OperationCompletionCallback callback) {
        super();
        this.owner = owner;
        this.context = context;
        completionCallback = callback;
    }

    @Override
    public void run() {
        String msg = cCore.INSTANCE.getMasterLanguageString("EDR_SURE_TO_CANCEL_REFILL");
        pQuestion.RunNoModal(cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), msg, context, new RefillConfirmHandler(this));
    }
}
