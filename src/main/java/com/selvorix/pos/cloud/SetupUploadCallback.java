/*
 * Receives the result of the full setup upload started by SetupUploadRunnable. On success it marks
 * the setup link as established and shows an OK message, handing in a SetupUploadRestartCallback
 * that restarts the app. On failure it clears the mark and shows an error.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.cSetupData;

public class SetupUploadCallback implements
        cSetupData.ISetupCallback {
    public final SetupUploadRunnable owner;

    public SetupUploadCallback(SetupUploadRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void completed(boolean success) {
        if (success) {
            // Set before any message, so the flag is in place before the restart can run.
            cCloudCommon.setSetupLinkEstablished(true);

            // The activity is three owners up, through the runnable, the data-check callback and
            // the cloud sync callback. Only this success message carries the restart callback.
            pMessage.ShowMessage(
                    owner.owner.owner.activity,
                    cComponentsCommon.INSTANCE
                            .getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE
                            .getMasterLanguageString("SETUP_UPLOAD_OK"),
                    pEnum.MessageKind.Information,
                    new SetupUploadRestartCallback(this));
        } else {
            // A failed upload clears the mark and leaves the app running, because no restart
            // callback is attached.
            cCloudCommon.clearSetupLinkEstablished();

            pMessage.ShowMessage(
                    owner.owner.owner.activity,
                    cComponentsCommon.INSTANCE
                            .getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE
                            .getMasterLanguageString("SETUP_UPLOAD_KO"),
                    pEnum.MessageKind.Error);
        }
    }
}
