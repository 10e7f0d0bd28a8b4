/*
 * A Runnable whose run calls cCore.runStartupTask, holding no state of its own.
 */
package com.selvorix.pos.commons.persistence;

/**
 * Runnable that runs cCore.runStartupTask.
 */
public final class CoreStartupTask implements Runnable {
    public CoreStartupTask() {
    }

    @Override
    public final void run() {
        cCore.runStartupTask();
    }
}
