/*
 * Runs after the user dismisses the alert saying the fiscal customer is not valid. It posts
 * completed(false) to the pending action on the main thread; with no action set it does nothing.
 */
package com.selvorix.pos.assist;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

public class FiscalKoMessageCallback implements pMessage.OnMessageCallback {

    public final FiscalCheckRequestCallback callback;

    public FiscalKoMessageCallback(FiscalCheckRequestCallback fiscalCheckRequestCallback) {
        this.callback = fiscalCheckRequestCallback;
    }

    @Override
    public void MessageCallback() {
        new Handler(Looper.getMainLooper())
                .post(
                        () -> {
                            if (callback.action != null) {
                                callback.action.completed(false);
                            }
                        }
                );
    }

}
