package com.selvorix.pos.exporters;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;

public class RetryPromptResultHandler implements pQuestion.OnDialogResult {
    public final RetryPromptRunnable this$1;

    public RetryPromptResultHandler(RetryPromptRunnable this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onResult(Object o, pQuestion.DialogResult dialogResult) {
        // Only OK retries; any other result, including a dismissed dialog, reports the operation
        // as cancelled.
        if (dialogResult == pQuestion.DialogResult.OK) {
            this.this$1.this$0.startStatusCheckThread(this.this$1.val$code, this.this$1.val$reference, this.this$1.val$secret, this.this$1.val$nextCallback);
        } else {
            // Cancelling still answers the pending callback once, with code -1 and a cancellation
            // text, so the caller is not left waiting.
            this.this$1.this$0.SendResponseCallback(this.this$1.val$nextCallback, true, -1, false, cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_WAS_CANCELLED"));
        }
    }
}
