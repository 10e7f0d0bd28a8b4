/*
 * After the sales-clear failure alert, restarts the app through the cMain application object.
 * Unlike ProgrammingModeResetCallback, it leaves programming mode untouched.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class RestartOnFailureCallback implements pMessage.OnMessageCallback {
    public final ClearSalesTaskCallback salesCallback;

    public RestartOnFailureCallback(final ClearSalesTaskCallback salesCallback) {
        this.salesCallback = salesCallback;
    }

    @Override
    public void MessageCallback() {
        ((cMain) this.salesCallback.confirm.modeListener.splash.getApplicationContext()).RestartApp(this.salesCallback.confirm.modeListener.splash);
    }
}
