/*
 * Reacts to the operator's answer on the dialog shown by FallbackPromptRunnable, reading every
 * argument from that runnable's fields. OK starts the reversal check again, and any other result
 * reports cancellation to the next callback with code -1.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;

public class FallbackPromptResultHandler implements pQuestion.OnDialogResult {
    public final FallbackPromptRunnable fallbackPrompt;

    public FallbackPromptResultHandler(FallbackPromptRunnable fallbackPrompt) {
        this.fallbackPrompt = fallbackPrompt;
    }

    @Override
    public void onResult(Object o, pQuestion.DialogResult dialogResult) {
        if (dialogResult == pQuestion.DialogResult.OK) {
            // Reuses the same code, reference and secret, so a retry repeats the identical
            // reversal check.
            this.fallbackPrompt.exporter.startReversalCheckThread(this.fallbackPrompt.code, this.fallbackPrompt.reference, this.fallbackPrompt.secret, this.fallbackPrompt.nextCallback);
        } else {
            this.fallbackPrompt.exporter.SendResponseCallback(this.fallbackPrompt.nextCallback, true, -1, false, cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_WAS_CANCELLED"));
        }
    }
}
