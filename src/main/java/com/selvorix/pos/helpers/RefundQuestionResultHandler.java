/*
 * Answers the refund confirmation shown by RefundQuestionRunnable after the thread hop, reaching
 * searchReceipts through the runnable's statusListener.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pQuestion;

public class RefundQuestionResultHandler implements pQuestion.OnDialogResult {

    public final RefundQuestionRunnable questionRunnable;

    public RefundQuestionResultHandler(RefundQuestionRunnable questionRunnable) {
        this.questionRunnable = questionRunnable;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        // OK starts the void with false; any other result clears processingActive so the flag is
        // released.
        if (result == pQuestion.DialogResult.OK)
            this.questionRunnable.statusListener.actionListener.searchReceipts.doVoid(false);
        else
            this.questionRunnable.statusListener.actionListener.searchReceipts.processingActive = false;
    }
}
