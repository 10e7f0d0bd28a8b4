/*
 * Runs after the user dismisses the wipe-failure alert, and ends the app process instead of
 * restarting it.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class ClearFailureCallback implements pMessage.OnMessageCallback {
    public final ClearTicketsTaskCallback ticketsCallback;

    public ClearFailureCallback(final ClearTicketsTaskCallback ticketsCallback) {
        this.ticketsCallback = ticketsCallback;
    }

    @Override
    public void MessageCallback() {
        // killProcess on the app's own pid stops the app at once, so nothing after this line runs.
        android.os.Process.killProcess(android.os.Process.myPid());
    }
}
