/*
 * Runnable whose only work is calling rScreen.syncPendingSales when run.
 */
package com.selvorix.pos;

public final class ScreenRunnable implements Runnable {
    public ScreenRunnable() {}

    @Override
    public final void run() {
        rScreen.syncPendingSales();
    }
}
