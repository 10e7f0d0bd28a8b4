/*
 * Handles the answer to the refill-cancel question: only an OK answer continues, by posting the
 * fill step to the main thread; any other answer ends the flow without calling the completion
 * callback.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class RefillConfirmHandler implements pQuestion.OnDialogResult {

    public final RefillCancelPromptTask prompt;
    public RefillConfirmHandler(RefillCancelPromptTask refillCancelPromptTask) {
        prompt = refillCancelPromptTask;
    }

    @Override
    public void onResult(Object tag, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            new Handler(Looper.getMainLooper()).post(new RefillDialogFillTask(this));
        }
    }
}
