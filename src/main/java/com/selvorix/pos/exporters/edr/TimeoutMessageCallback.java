/*
 * Fires when the timeout alert is acknowledged and posts TimeoutMessageCompletion to the main
 * looper, which performs the cancel.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

public class TimeoutMessageCallback implements pMessage.OnMessageCallback {
    public final PaymentTimeout owner;

    public TimeoutMessageCallback(PaymentTimeout owner) {
        this.owner = owner;
    }

    @Override
    public void MessageCallback() {
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new TimeoutMessageCompletion(this));
    }
}
