package com.selvorix.pos;

/**
 * Runnable that refreshes the main menu.
 */
public final class MainMenuRunnable implements Runnable {
    public MainMenuRunnable() {}

    @Override public final void run() {
        pMainMenu.refreshMenu();
    }

    public MainMenuRunnable(int ignored) {}
}
