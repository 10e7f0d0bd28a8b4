/*
 * Runnable that starts the client service through ClientServiceV2's companion whenever it is run.
 */
package com.selvorix.pos.client;

public final class ClientThread implements Runnable {
    @Override
    public void run() {
        ClientServiceV2.Companion.startService();
    }
}
