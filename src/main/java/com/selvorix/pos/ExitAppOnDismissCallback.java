/*
 * Ends the app process by killing its own pid once the attached message is acknowledged.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class ExitAppOnDismissCallback implements pMessage.OnMessageCallback {
    public final pSplash splash;

    public ExitAppOnDismissCallback(final pSplash splash) {
        this.splash = splash;
    }

    @Override
    public void MessageCallback() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
