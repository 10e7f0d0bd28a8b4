package com.selvorix.pos.helpers;

import com.selvorix.base.common.pQuestion;

/**
 * Handles the edit confirmation after the thread hop: OK calls doVoid(true), and any other
 * answer releases processingActive.
 */
public class EditQuestionResultHandler  implements pQuestion.OnDialogResult {

    public final EditQuestionRunnable questionRunnable;

    public EditQuestionResultHandler(EditQuestionRunnable questionRunnable) {
        this.questionRunnable = questionRunnable;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK)
            this.questionRunnable.statusListener.actionListener.searchReceipts.doVoid(true);
        else
            this.questionRunnable.statusListener.actionListener.searchReceipts.processingActive = false;
    }
}
