package com.selvorix.pos.exporters;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.components.messages.MessageBox;

/**
 * Same retry prompt text as RetryPromptRunnable, but passes 10 and routes OK to the reversal
 * check.
 */
public class FallbackPromptRunnable implements Runnable {
    public final cExporterADYEN this$0;
    public final int val$code;
    public final cExporterADYEN.ResponseCallback val$nextCallback;
    public final String val$reference;
    public final String val$secret;

    public FallbackPromptRunnable(cExporterADYEN this$0, int i, String str, String str2, cExporterADYEN.ResponseCallback responseCallback) {
        this.this$0 = this$0;
        this.val$code = i;
        this.val$reference = str;
        this.val$secret = str2;
        this.val$nextCallback = responseCallback;
    }

    @Override
    public void run() {
        pQuestion.RunNoModal(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_IN_PROGRESS_EXTENDED"), this.this$0.mContext, cComponentsCommon.INSTANCE.getMasterLanguageString("ACTION_RETRY"), psCommon.INSTANCE.getLanguageString(com.selvorix.base.common.R.string.Cancelar), "*HIDE*", 10, MessageBox.MessageBoxKind.AlertCustom, new FallbackPromptResultHandler(this));
    }
}
