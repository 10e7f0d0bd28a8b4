/*
 * Receives the outcome of the full cloud download. On success it marks the setup link as
 * established, completes the full sync pull, then shows a success message whose callback is a
 * SetupRestartMessageCallback. On failure it clears the link flag and shows an error message.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.cSetupData;
import com.selvorix.pos.cloud.system.cCloudPull;

public class SetupDownloadCallback implements cSetupData.ISetupCallback {
    public final ConfirmDownloadTask confirmDownloadTask;

    public SetupDownloadCallback(ConfirmDownloadTask confirmDownloadTask) {
        this.confirmDownloadTask = confirmDownloadTask;
    }

    @Override
    public void completed(boolean success) {
        if (success) {
            // Order matters here: the link flag is set first, then completeFullSync runs, and only
            // then is the message shown.
            cCloudCommon.setSetupLinkEstablished(true);
            cCloudPull.completeFullSync();
            // The activity is reached through the callback chain back to CloudSyncCallback.
            pCloudMainActivity activity = this.confirmDownloadTask.storeDataCheckCallback.hasDataCallback.cloudSyncCallback.activity;
            pMessage.ShowMessage(activity,
                    cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("SETUP_DOWNLOAD_OK"),
                    pEnum.MessageKind.Information,
                    new SetupRestartMessageCallback(this)
            );
        } else {
            // A failed download leaves the link flag cleared, so setup is not recorded as linked.
            cCloudCommon.clearSetupLinkEstablished();
            pCloudMainActivity activity = this.confirmDownloadTask.storeDataCheckCallback.hasDataCallback.cloudSyncCallback.activity;
            pMessage.ShowMessage(activity, cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE.getMasterLanguageString("SETUP_DOWNLOAD_KO"),
                    pEnum.MessageKind.Error);
        }
    }
}
