/*
 * Takes the answer to a post-authorization confirmation and schedules PostAuthFinishRunnable on
 * the main looper only on OK; any other answer does nothing here.
 */
package com.selvorix.pos.helpers;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;

public class PostAuthConfirmListener implements pQuestion.OnDialogResult {

    public final SearchReceiptsActionListener actionListener;

    public PostAuthConfirmListener(SearchReceiptsActionListener actionListener) {
        this.actionListener = actionListener;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        // The finish step is posted even when this already runs on the main thread, so it runs in
        // a later turn of the main loop.
        if (result == pQuestion.DialogResult.OK)
            new Handler(Looper.getMainLooper())
                .post(new PostAuthFinishRunnable(this));
    }
}
