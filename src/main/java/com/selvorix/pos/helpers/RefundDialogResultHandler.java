package com.selvorix.pos.helpers;

import com.selvorix.base.common.pQuestion;

/**
 * Handles the user's answer to the refund confirmation asked directly on the main thread. OK
 * starts a refund void (doVoid(false)); any other answer clears processingActive so a new
 * action can start.
 */
public class RefundDialogResultHandler implements pQuestion.OnDialogResult {

    public final RefundFiscalStatusListener statusListener;

    public RefundDialogResultHandler(RefundFiscalStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK)
            this.statusListener.actionListener.searchReceipts.doVoid(false);
        else
            this.statusListener.actionListener.searchReceipts.processingActive = false;
    }
}
