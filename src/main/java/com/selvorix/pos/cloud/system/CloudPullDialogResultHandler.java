/*
 * Forwards a ContentBox dialog's view and result to cCloudPull.onCommitsDialogResult. It returns
 * true for every result.
 */
package com.selvorix.pos.cloud.system;

import android.view.View;

import com.selvorix.components.messages.ContentBox;

public final class CloudPullDialogResultHandler implements ContentBox.OnDialogResult {
    public CloudPullDialogResultHandler() {
    }

    @Override
    public final boolean onResult(View view, ContentBox.DialogResult dialogResult) {
        cCloudPull.onCommitsDialogResult(view, dialogResult);
        return true;
    }
}
