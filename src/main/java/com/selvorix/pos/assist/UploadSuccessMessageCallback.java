/*
 * After the success message from UploadCallback is dismissed, posts RestartAfterUploadRunnable to
 * the main looper so the full setup sync runs there.
 */
package com.selvorix.pos.assist;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

public class UploadSuccessMessageCallback implements pMessage.OnMessageCallback {
    public final UploadCallback outer;

    public UploadSuccessMessageCallback(UploadCallback outer) {
        this.outer = outer;
    }

    @Override
    public void MessageCallback() {
        new Handler(Looper.getMainLooper()).post(new RestartAfterUploadRunnable(UploadSuccessMessageCallback.this));
    }
}
