/*
 * Receives the outcome of the data pre-download and drives the next stage. On success it applies
 * the commits in order through deepRun. It then hops to the main looper and schedules a
 * PostDownloadRunnable 1500 ms later with deepRun's result. On failure it reports false at once.
 */
package com.selvorix.cloud.commons.generators.setup.sync;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.cloud.commons.generators.setup.download.cDownloadSkeleton;
import com.selvorix.cloud.commons.structs.setup.sync.cCommit;

public class CommitsDownloadCallback implements cDownloadSkeleton.IProcessDataCallback {
    final cProcessCommits owner;
    final cCommit[] commits;
    final boolean dialogShown;
    final boolean languageChanged;

    public CommitsDownloadCallback(
            cProcessCommits owner,
            cCommit[] commits,
            boolean dialogShown,
            boolean languageChanged) {
        this.owner = owner;
        this.commits = commits;
        this.dialogShown = dialogShown;
        this.languageChanged = languageChanged;
    }

    @Override
    public void completed(boolean dataDownloadedResult) {
        if (dataDownloadedResult) {
            owner.deepRun(commits, 0, finalResult ->
                    new Handler(Looper.getMainLooper()).post(() ->
                            new Handler(Looper.getMainLooper()).postDelayed(
                                    new PostDownloadRunnable(this, dialogShown, languageChanged, finalResult, commits),
                                    1500)
                    )
            );
        } else {
            // dialogShown holds the processWithoutProgressDialog flag, so the dialog is closed
            // only when this flow opened one.
            if (!dialogShown)
                owner.hideProgressDialog();
            owner.notifyCompleted(false, owner.isAnyTrackerFullSync(commits));
        }
    }
}
