/*
 * Runnable whose only work is calling rNetwork.syncPendingSales on the thread that runs it.
 */
package com.selvorix.pos;

public final class NetworkRunnable implements Runnable {
    public NetworkRunnable() {}

    @Override
    public final void run() {
        rNetwork.syncPendingSales();
    }
}
