/*
 * Lets a message callback start a backup: when called, it posts a BackupWarningRunnable to the
 * main looper, which then runs runBackup on the stored activity and path.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

public class BackupWarningCallback implements pMessage.OnMessageCallback {
    public final pBackupRestoreSDCARD activity;
    public final String path;

    public BackupWarningCallback(pBackupRestoreSDCARD activity, String path) {
        this.activity = activity;
        this.path = path;
    }

    @Override
    public void MessageCallback() {
        // The handler is bound to the main looper, so runBackup starts its AsyncTask from the UI
        // thread whichever thread calls MessageCallback.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new BackupWarningRunnable(this));
    }
}
