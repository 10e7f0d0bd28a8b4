/*
 * Reacts to the operator's answer on the dialog shown by RetryPromptRunnable, taking every
 * argument from that runnable. OK restarts the status check with the same code, reference, secret
 * and callback. Any other answer sends the cancelled message to the next callback with code -1.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;

public class RetryPromptResultHandler implements pQuestion.OnDialogResult {
    public final RetryPromptRunnable retryPrompt;

    public RetryPromptResultHandler(RetryPromptRunnable retryPrompt) {
        this.retryPrompt = retryPrompt;
    }

    @Override
    public void onResult(Object o, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            this.retryPrompt.exporter.startStatusCheckThread(this.retryPrompt.code, this.retryPrompt.reference, this.retryPrompt.secret, this.retryPrompt.nextCallback);
        } else {
            this.retryPrompt.exporter.SendResponseCallback(this.retryPrompt.nextCallback, true, -1, false, cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_WAS_CANCELLED"));
        }
    }
}
