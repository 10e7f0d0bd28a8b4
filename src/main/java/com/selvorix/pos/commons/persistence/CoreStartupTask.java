package com.selvorix.pos.commons.persistence;

/**
 * Runnable that runs cCore.runStartupTask; the int constructor ignores its argument.
 */
public final class CoreStartupTask implements Runnable {
    public CoreStartupTask() {
    }

    @Override
    public final void run() {
        cCore.runStartupTask();
    }

    public CoreStartupTask(int i) {
    }
}
