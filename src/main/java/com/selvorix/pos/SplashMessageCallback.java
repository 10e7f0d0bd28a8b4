/*
 * Starts the splash's initial sync once the related message is dismissed, by handing the stored
 * splash to the static runInitialSync.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pMessage;

public class SplashMessageCallback implements pMessage.OnMessageCallback {
    private final pSplash splash;

    public SplashMessageCallback(final pSplash splash) {
        this.splash = splash;
    }

    @Override
    public void MessageCallback() {
        pSplash.runInitialSync(splash);
    }
}
