/*
 * Runs on the main thread and calls runBackup on the callback's activity with the callback's path.
 */
package com.selvorix.pos;

public class BackupWarningRunnable implements Runnable {
    public final BackupWarningCallback callback;

    public BackupWarningRunnable(BackupWarningCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.activity.runBackup(callback.path);
    }
}
