/*
 * Answers the edit confirmation that EditFiscalStatusListener shows directly on the main thread,
 * reaching the shared searchReceipts object through the listener's actionListener.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pQuestion;

/**
 * Same as the refund handler, except that OK calls doVoid(true) for an edit.
 */
public class EditDialogResultHandler  implements pQuestion.OnDialogResult {

    public final EditFiscalStatusListener statusListener;

    public EditDialogResultHandler(EditFiscalStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        // Only OK continues; any other result clears processingActive so the flag does not stay
        // set after a refusal.
        if (result == pQuestion.DialogResult.OK)
            this.statusListener.actionListener.searchReceipts.doVoid(true);
        else
            this.statusListener.actionListener.searchReceipts.processingActive = false;
    }
}
