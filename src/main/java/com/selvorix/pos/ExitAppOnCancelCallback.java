/*
 * Ends the app process by killing its own pid after the cancelled-subscription alert is dismissed.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class ExitAppOnCancelCallback implements pMessage.OnMessageCallback {
    public final SubscriptionStatusCallback statusCallback;

    public ExitAppOnCancelCallback(final SubscriptionStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    @Override
    public void MessageCallback() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
