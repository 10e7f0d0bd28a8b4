/*
 * Reports the outcome of a setup operation. On success it marks the setup link as established and
 * shows an information message. On failure it clears that mark and shows an error message. Unlike
 * SetupUploadCallback, it attaches no follow-up callback, so no restart is triggered from here.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.cSetupData;

public class SetupResultCallback
        implements cSetupData.ISetupCallback {
    public final CloudSyncCallback owner;

    public SetupResultCallback(CloudSyncCallback owner) {
        this.owner = owner;
    }

    @Override
    public void completed(boolean success) {
        if (success) {
            // The flag is set before the message is shown.
            cCloudCommon.setSetupLinkEstablished(true);
            pMessage.ShowMessage(
                    owner.activity,
                    cComponentsCommon.INSTANCE
                            .getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE
                            .getMasterLanguageString("SETUP_UPLOAD_OK"),
                    pEnum.MessageKind.Information);
        } else {
            // Cleared on failure so that an earlier established link is not left marked.
            cCloudCommon.clearSetupLinkEstablished();
            pMessage.ShowMessage(
                    owner.activity,
                    cComponentsCommon.INSTANCE
                            .getMasterLanguageString("Informacion_al_usuario"),
                    cComponentsCommon.INSTANCE
                            .getMasterLanguageString("SETUP_UPLOAD_KO"),
                    pEnum.MessageKind.Error);
        }
    }
}
