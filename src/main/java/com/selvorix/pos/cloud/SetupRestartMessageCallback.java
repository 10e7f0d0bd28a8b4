/*
 * Shows an information notice that the program will restart, passing 5 and a
 * SetupRestartAppCallback. That callback performs the restart through the same activity.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;

public class SetupRestartMessageCallback implements pMessage.OnMessageCallback {
    public final SetupDownloadCallback owner;

    public SetupRestartMessageCallback(SetupDownloadCallback owner) {
        this.owner = owner;
    }

    @Override
    public void MessageCallback() {
        // The activity is reached through the chain of owner fields leading back to the cloud sync
        // callback.
        pMessage.ShowMessage(owner.confirmDownloadTask.storeDataCheckCallback.hasDataCallback.cloudSyncCallback.activity,
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.El_programa_se_reiniciara),
                pEnum.MessageKind.Information,
                5,
                new SetupRestartAppCallback(this));
    }
}
