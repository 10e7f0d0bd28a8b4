/*
 * Runs once pMessage fires the pending-tickets callback. It refreshes the report screen's "main"
 * data source, then clears the shared pMessage callback so that later messages do not run it
 * again.
 */
package com.selvorix.pos.reports;

import com.selvorix.base.common.pMessage;

public class RefreshCursorMessageCallback implements pMessage.OnMessageCallback {
    public final PendingTicketsMessageRunnable runnable;

    public RefreshCursorMessageCallback(final PendingTicketsMessageRunnable aPendingTicketsMessageRunnable) {
        runnable = aPendingTicketsMessageRunnable;
    }

    @Override
    public void MessageCallback() {
        runnable.listener.thread.starter.confirm.report.getDataSourceById("main").refreshCursor();
        pMessage.onMessageCallback = null;
    }
}
