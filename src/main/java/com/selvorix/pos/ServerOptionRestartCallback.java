/*
 * Restarts the app after the server-option message is dismissed, using the splash stored in
 * DisableServerDialogCallback and the cMain application object.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class ServerOptionRestartCallback implements pMessage.OnMessageCallback {
    public final DisableServerDialogCallback dialog;

    public ServerOptionRestartCallback(final DisableServerDialogCallback dialog) {
        this.dialog = dialog;
    }

    @Override
    public void MessageCallback() {
        ((cMain) this.dialog.splash.getApplicationContext()).RestartApp(this.dialog.splash);
    }
}
