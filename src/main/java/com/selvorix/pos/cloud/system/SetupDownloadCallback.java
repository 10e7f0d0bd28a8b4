/*
 * Finishes a successful setup download when its confirmation message closes. It clears the syncing
 * flag and the full-sync marker, records the setup link as established, prepares the main activity
 * for a restart and runs an information sync. That sync's lambda shows a restart notice, and
 * closing the notice relaunches the app through restart().
 */
package com.selvorix.pos.cloud.system;

import android.app.Activity;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.cMain;
import com.selvorix.pos.cloud.pCloudMainActivity;

public class SetupDownloadCallback implements pMessage.OnMessageCallback {

    /**
     * Both casts assume the current context is an Activity and the application object is a cMain.
     */
    public static void restart() {
        psCommon common = psCommon.INSTANCE;
        ((cMain) common.getContext().getApplicationContext()).RestartApp((Activity) common.getContext());
    }

    public static void showRestartMessage() {
        pMessage.ShowMessage(psCommon.INSTANCE.getContext(),
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.El_programa_se_reiniciara),
                pEnum.MessageKind.Information, 5,
                SetupDownloadCallback::restart);
    }

    @Override
    public void MessageCallback() {
        cCloudPull.syncing = false;
        cCloudPull.completeFullSync();
        cCloudCommon.setSetupLinkEstablished(true);
        pCloudMainActivity.prepareForRestart();
        cCommon.PerformInformationSync(true, () -> showRestartMessage(), true);
    }
}
