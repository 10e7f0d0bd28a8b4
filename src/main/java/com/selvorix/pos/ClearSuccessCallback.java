/*
 * After the wipe-success message is dismissed, restarts the app through the application object. It
 * reaches the splash screen via ticketsCallback.confirm.dialog.splash.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class ClearSuccessCallback implements pMessage.OnMessageCallback {
    public final ClearTicketsTaskCallback ticketsCallback;

    public ClearSuccessCallback(final ClearTicketsTaskCallback ticketsCallback) {
        this.ticketsCallback = ticketsCallback;
    }

    /**
     * The application context must be a cMain, or the cast throws ClassCastException.
     */
    @Override
    public void MessageCallback() {
        ((cMain) this.ticketsCallback.confirm.dialog.splash.getApplicationContext()).RestartApp(this.ticketsCallback.confirm.dialog.splash);
    }
}
