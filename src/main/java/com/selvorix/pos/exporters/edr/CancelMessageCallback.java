/*
 * pMessage callback that, when invoked, posts a CancelMessageRunnable to the main looper so the
 * payment cancel for the PaymentResultMessenger runs on the UI thread.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;

public class CancelMessageCallback implements pMessage.OnMessageCallback {
    public final PaymentResultMessenger parent;

    public CancelMessageCallback(PaymentResultMessenger parent) { this.parent = parent; }

    @Override
    public void MessageCallback() {
        new Handler(Looper.getMainLooper())
                .post(new CancelMessageRunnable(this));
    }
}
