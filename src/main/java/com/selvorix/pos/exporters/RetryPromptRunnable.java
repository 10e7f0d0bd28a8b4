package com.selvorix.pos.exporters;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.components.messages.MessageBox;

/**
 * Asks the user whether to retry the status check; the numeric argument 6 is passed through to the
 * dialog unchanged.
 */
public class RetryPromptRunnable implements Runnable {
    public final cExporterADYEN this$0;
    public final int val$code;
    public final cExporterADYEN.ResponseCallback val$nextCallback;
    public final String val$reference;
    public final String val$secret;

    public RetryPromptRunnable(cExporterADYEN this$0, int i, String str, String str2, cExporterADYEN.ResponseCallback responseCallback) {
        this.this$0 = this$0;
        this.val$code = i;
        this.val$reference = str;
        this.val$secret = str2;
        this.val$nextCallback = responseCallback;
    }

    @Override
    public void run() {
        // Non-modal, so the prompt does not block the caller; the outcome arrives only through the
        // result handler.
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_IN_PROGRESS_EXTENDED"), this.this$0.mContext, cComponentsCommon.INSTANCE.getMasterLanguageString("ACTION_RETRY"), psCommon.INSTANCE.getLanguageString(com.selvorix.base.common.R.string.Cancelar), "*HIDE*", 6, MessageBox.MessageBoxKind.AlertCustom, new RetryPromptResultHandler(this));
    }
}
