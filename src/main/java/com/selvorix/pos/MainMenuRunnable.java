package com.selvorix.pos;

/**
 * Runnable that pulls the cloud data through pMainMenu.pullCloudData.
 */
public final class MainMenuRunnable implements Runnable {
    public MainMenuRunnable() {}

    @Override public final void run() {
        pMainMenu.pullCloudData();
    }
}
