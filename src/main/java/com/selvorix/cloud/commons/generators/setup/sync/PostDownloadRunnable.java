/*
 * Final main-thread stage once commits have been applied. It wipes local data and download caches,
 * closes the progress dialog if this flow opened it, and then reports completion. When a Language
 * reload tracker was seen, completion waits for the alert's callback; otherwise it is reported
 * directly. success is the deepRun result, not the download result.
 */
package com.selvorix.cloud.commons.generators.setup.sync;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.generators.setup.download.cDownloadCache;
import com.selvorix.cloud.commons.structs.setup.sync.cCommit;

public class PostDownloadRunnable implements Runnable {
    final CommitsDownloadCallback callback;
    final boolean dialogShown;
    final boolean languageChanged;
    final boolean success;
    final cCommit[] commits;

    public PostDownloadRunnable(
            CommitsDownloadCallback callback,
            boolean dialogShown,
            boolean languageChanged,
            boolean success,
            cCommit[] commits) {
        this.callback = callback;
        this.dialogShown = dialogShown;
        this.languageChanged = languageChanged;
        this.success = success;
        this.commits = commits;
    }

    @Override
    public void run() {
        // This runs before completion is reported. clearLocalData posts the static cache reset 500
        // ms later, so that reset can land after notifyCompleted.
        callback.owner.clearLocalData();
        cDownloadCache.clearCache();
        if (!dialogShown)
            callback.owner.hideProgressDialog();
        if (languageChanged) {
            pMessage.ShowMessage(
                    psCommon.INSTANCE.getContext(),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("LANGUAGE_CHANGED_RELOAD"),
                    pEnum.MessageKind.Alert,
                    new LanguageReloadMessageCallback(this)
            );
        } else {
            callback.owner.notifyCompleted(success, callback.owner.isAnyTrackerFullSync(commits));
        }
    }
}
