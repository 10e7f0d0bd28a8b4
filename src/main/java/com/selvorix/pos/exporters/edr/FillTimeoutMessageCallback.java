/*
 * When the message callback fires, a FillCancelRunnable for this object is posted to the main
 * thread, so it runs there whatever thread delivered the callback.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

public class FillTimeoutMessageCallback implements pMessage.OnMessageCallback {
    public final TimeoutMessageTask parent;

    public FillTimeoutMessageCallback(TimeoutMessageTask parent) { this.parent = parent; }

    @Override
    public void MessageCallback() {
        new Handler(Looper.getMainLooper())
                .post(new FillCancelRunnable(this));
    }
}
