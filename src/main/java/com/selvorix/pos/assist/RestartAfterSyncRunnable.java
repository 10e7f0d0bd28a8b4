/*
 * Runs the full setup sync after the upload success message, using the context and activity held
 * by the SetupCheckCallback five outer links up.
 */
package com.selvorix.pos.assist;

public class RestartAfterSyncRunnable implements Runnable {
    public final SyncSuccessMessageCallback outer;

    public RestartAfterSyncRunnable(SyncSuccessMessageCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        aCloud.performFullSetupSync(outer.outer.outer.outer.outer.context, outer.outer.outer.outer.outer.activity);
    }
}
