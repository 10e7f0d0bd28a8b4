/*
 * Starts the company data upload once the user dismisses the upload notice from
 * SetupCheckCallback, by posting UploadRunnable to the main looper.
 */
package com.selvorix.pos.assist;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

public class UploadMessageCallback implements pMessage.OnMessageCallback {
    public final SetupCheckCallback outer;

    public UploadMessageCallback(SetupCheckCallback outer) {
        this.outer = outer;
    }

    @Override
    public void MessageCallback() {
        new Handler(Looper.getMainLooper()).post(new UploadRunnable(UploadMessageCallback.this));

    }
}
