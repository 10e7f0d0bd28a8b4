package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

/**
 * Dismissal callback of JoinTableDoneCallback's message: posts an empty runnable on the main thread.
 */
public final class ParkMessageCallback implements pMessage.OnMessageCallback {
    public ParkMessageCallback() {}

    @Override public final void MessageCallback() {
        new Handler(Looper.getMainLooper()).post(() -> {
        });
    }
}
