/*
 * Answers the question about the server option. OK disables the core server, cancels its
 * notification and shows a message whose dismissal restarts the app. CANCEL ends the process.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.licensemgr.cLicenseManager;
import com.selvorix.pos.server.Common;

public class DisableServerDialogCallback implements pQuestion.OnDialogResult {
    public final pSplash splash;

    public DisableServerDialogCallback(final pSplash splash) {
        this.splash = splash;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        // Results other than OK and CANCEL fall through with no action.
        switch (result) {
            case OK:
                // The server is disabled before the notification is cancelled and the message is
                // shown, so it is already off when the restart follows.
                cLicenseManager.disableCoreServer();
                Common.cancelNotification();
                pMessage.ShowMessage(this.splash,
                        cCommon.getLanguageString(R.string.Informacion_al_usuario),
                        cCommon.getLanguageString(R.string.SERVEROPTION_NOT_AVAILABLE_RESTART),
                        pEnum.MessageKind.Information,
                        10,
                        new ServerOptionRestartCallback(this));
                break;
            case CANCEL:
                android.os.Process.killProcess(android.os.Process.myPid());
                break;
        }
    }
}
