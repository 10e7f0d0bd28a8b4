/*
 * Handler passed with the language-reload alert. When it fires, it reports the stored success
 * flag, and whether any commit held a Reload tracker, to the owner.
 */
package com.selvorix.cloud.commons.generators.setup.sync;

import com.selvorix.base.common.pMessage;

public class LanguageReloadMessageCallback implements pMessage.OnMessageCallback {
    private final PostDownloadRunnable postRunnable;

    public LanguageReloadMessageCallback(PostDownloadRunnable postRunnable) {
        this.postRunnable = postRunnable;
    }

    @Override
    public void MessageCallback() {
        postRunnable.callback.owner.notifyCompleted(
                postRunnable.success,
                postRunnable.callback.owner.isAnyTrackerFullSync(postRunnable.commits)
        );
    }
}
