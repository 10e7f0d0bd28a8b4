/*
 * Called when the timeout message shown by TimeoutRunnable is closed. It posts
 * MessageCancelRunnable to the main looper so the payment cancel starts from there.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

public class MessageDismissCallback implements pMessage.OnMessageCallback {
    public final TimeoutRunnable timeout;

    public MessageDismissCallback(final TimeoutRunnable timeout) {
        this.timeout = timeout;
    }

    @Override
    public void MessageCallback() {
        new Handler(Looper.getMainLooper()).post(new MessageCancelRunnable(this));
    }
}
