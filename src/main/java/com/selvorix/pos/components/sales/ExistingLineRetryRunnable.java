/*
 * Runs on the main thread as one retry for a waiting thread: a non-blocking permit try that, on
 * success, posts message 1 carrying the owner's callback.
 */
package com.selvorix.pos.components.sales;

import android.os.Message;

/**
 * Non-blocking permit try on the main thread for message 1; success sets index to -10 to stop the
 * waiting loop.
 */
public class ExistingLineRetryRunnable implements Runnable {

    private final ExistingLineWaitThread owner;

    ExistingLineRetryRunnable(final ExistingLineWaitThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // tryAcquire never blocks, so the main thread is not held while the permit is busy.
        if (com.selvorix.pos.components.sales.cTicketView.AddProductoThread.getSemaphore(this.owner.parent).tryAcquire()) {
            this.owner.parent.index = -10;
            Message msg = new Message();
            msg.what = 1;
            msg.obj = this.owner.callback;
            this.owner.parent.handler.sendMessage(msg);
        }
    }
}
