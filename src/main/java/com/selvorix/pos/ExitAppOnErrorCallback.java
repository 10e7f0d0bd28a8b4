/*
 * Ends the app process by killing its own pid after the subscription-error message is dismissed.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class ExitAppOnErrorCallback implements pMessage.OnMessageCallback {
    public final SubscriptionStatusCallback statusCallback;

    public ExitAppOnErrorCallback(final SubscriptionStatusCallback statusCallback) {
        this.statusCallback = statusCallback;
    }

    @Override
    public void MessageCallback() {
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
