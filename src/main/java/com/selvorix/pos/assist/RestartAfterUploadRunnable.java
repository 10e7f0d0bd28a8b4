/*
 * Runs the full setup sync after the store data upload succeeds, using the context and activity of
 * the SetupCheckCallback four outer links up.
 */
package com.selvorix.pos.assist;

public class RestartAfterUploadRunnable implements Runnable {
    public final UploadSuccessMessageCallback outer;

    public RestartAfterUploadRunnable(UploadSuccessMessageCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        aCloud.performFullSetupSync(outer.outer.outer.outer.context, outer.outer.outer.outer.activity);
    }
}
