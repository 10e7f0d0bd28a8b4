/*
 * Receives the result of the upload that UploadRunnable starts on the SetupCheckCallback path.
 * Success sets the link flag and leads, through SyncSuccessMessageCallback, to the full setup
 * sync. Failure clears the flag and ends with an error. The context sits three outer links up.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.generators.setup.cSetupData;

public class UploadCompletedCallback implements cSetupData.ISetupCallback {
    public final UploadRunnable outer;

    public UploadCompletedCallback(UploadRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void completed(boolean success) {
        if (success) {
            cCloudCommon.setSetupLinkEstablished(true);
            // Both messages look up their texts by key in the master language table, not through
            // the app's string resources.
            pMessage.ShowMessage(outer.outer.outer.context,
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("SETUP_UPLOAD_OK"),
                    pEnum.MessageKind.Information,
                    new SyncSuccessMessageCallback(UploadCompletedCallback.this));
        } else {
            cCloudCommon.clearSetupLinkEstablished();
            pMessage.ShowMessage(outer.outer.outer.context,
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("SETUP_UPLOAD_KO"),
                pEnum.MessageKind.Error);
        }
    }
}
