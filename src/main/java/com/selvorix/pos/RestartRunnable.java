/*
 * When the main looper executes it, runs pSplash.runInitialSync for the splash held by its
 * SplashDialogRestarter.
 */
package com.selvorix.pos;

public class RestartRunnable implements Runnable {
    public final SplashDialogRestarter restarter;

    public RestartRunnable(final SplashDialogRestarter restarter) {
        this.restarter = restarter;
    }

    @Override
    public void run() {
        pSplash.runInitialSync(this.restarter.splash);
    }
}
