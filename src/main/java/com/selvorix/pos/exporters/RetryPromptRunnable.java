/*
 * Shows an alert through pQuestion.RunNoModal saying the operation is still in progress, with
 * retry and cancel labels. It hands itself to a RetryPromptResultHandler, which reads its final
 * fields when the operator answers. It differs from FallbackPromptRunnable only in its dialog
 * argument, 6 rather than 10, and its handler class, so a retry here leads to the status check
 * rather than the reversal check.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.components.messages.MessageBox;

public class RetryPromptRunnable implements Runnable {
    public final cExporterADYEN exporter;
    public final int code;
    public final cExporterADYEN.ResponseCallback nextCallback;
    public final String reference;
    public final String secret;

    public RetryPromptRunnable(cExporterADYEN exporter, int code, String reference, String secret, cExporterADYEN.ResponseCallback nextCallback) {
        this.exporter = exporter;
        this.code = code;
        this.reference = reference;
        this.secret = secret;
        this.nextCallback = nextCallback;
    }

    @Override
    public void run() {
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_IN_PROGRESS_EXTENDED"), this.exporter.mContext, cComponentsCommon.INSTANCE.getMasterLanguageString("ACTION_RETRY"), psCommon.INSTANCE.getLanguageString(com.selvorix.base.common.R.string.Cancelar), "*HIDE*", 6, MessageBox.MessageBoxKind.AlertCustom, new RetryPromptResultHandler(this));
    }
}
