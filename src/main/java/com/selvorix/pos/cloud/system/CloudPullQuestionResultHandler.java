/*
 * Passes the answer to a pQuestion dialog, with its sender, to
 * cCloudPull.onFullDownloadQuestionResult without inspecting it.
 */
package com.selvorix.pos.cloud.system;

import com.selvorix.base.common.pQuestion;

public final class CloudPullQuestionResultHandler implements pQuestion.OnDialogResult {
    public CloudPullQuestionResultHandler() {
    }

    @Override
    public final void onResult(Object sender, pQuestion.DialogResult result) {
        cCloudPull.onFullDownloadQuestionResult(sender, result);
    }
}
