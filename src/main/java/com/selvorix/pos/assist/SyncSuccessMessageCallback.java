/*
 * When the upload success message from UploadCompletedCallback is dismissed, posts
 * RestartAfterSyncRunnable to the main looper, which runs the full setup sync.
 */
package com.selvorix.pos.assist;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

public class SyncSuccessMessageCallback implements pMessage.OnMessageCallback {
    public final UploadCompletedCallback outer;

    public SyncSuccessMessageCallback(UploadCompletedCallback outer) {
        this.outer = outer;
    }

    @Override
    public void MessageCallback() {
        new Handler(Looper.getMainLooper()).post(new RestartAfterSyncRunnable(SyncSuccessMessageCallback.this));
    }
}
