/*
 * Receives the result of the upload started by StoreDataCheckCallback. On success, it marks the
 * setup link established and shows a message whose dismissal leads, through
 * UploadSuccessMessageCallback, to the full setup sync. On failure, it clears the link flag and
 * shows an error, which ends the flow.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.cSetupData;

public class UploadCallback implements cSetupData.ISetupCallback {
    public final StoreDataCheckCallback outer;

    public UploadCallback(StoreDataCheckCallback outer) {
        this.outer = outer;
    }

    @Override
    public void completed(boolean success) {
        if (success) {
            // The flag is set before the message is shown, so it holds whether or not the user
            // dismisses the message.
            cCloudCommon.setSetupLinkEstablished(true);
            pMessage.ShowMessage(outer.outer.context,
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("SETUP_UPLOAD_OK"),
                    pEnum.MessageKind.Information,
                    new UploadSuccessMessageCallback(UploadCallback.this)
            );
        } else {
            cCloudCommon.clearSetupLinkEstablished();
            pMessage.ShowMessage(outer.outer.context,
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("SETUP_UPLOAD_KO"),
                    pEnum.MessageKind.Error
            );
        }
    }
}
