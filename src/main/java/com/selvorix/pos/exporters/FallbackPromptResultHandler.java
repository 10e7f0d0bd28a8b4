package com.selvorix.pos.exporters;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.components.cComponentsCommon;

public class FallbackPromptResultHandler implements pQuestion.OnDialogResult {
    public final FallbackPromptRunnable this$1;

    public FallbackPromptResultHandler(FallbackPromptRunnable this$1) {
        this.this$1 = this$1;
    }

    @Override
    public void onResult(Object o, pQuestion.DialogResult dialogResult) {
        // Only OK starts the reversal check; every other result sends the cancellation response
        // with code -1.
        if (dialogResult == pQuestion.DialogResult.OK) {
            this.this$1.this$0.startReversalCheckThread(this.this$1.val$code, this.this$1.val$reference, this.this$1.val$secret, this.this$1.val$nextCallback);
        } else {
            this.this$1.this$0.SendResponseCallback(this.this$1.val$nextCallback, true, -1, false, cComponentsCommon.INSTANCE.getMasterLanguageString("ADYEN_OPERATION_WAS_CANCELLED"));
        }
    }
}
