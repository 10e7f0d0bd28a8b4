/*
 * Runs on the main thread as one retry for IncrementedLineWaitThread: it tries the shared
 * semaphore without blocking and, on a permit, hands message 2 with the owner's callback to the
 * parent's handler.
 */
package com.selvorix.pos.components.sales;

import android.os.Message;

public class IncrementedLineRetryRunnable implements Runnable {

    private final IncrementedLineWaitThread owner;

    IncrementedLineRetryRunnable(final IncrementedLineWaitThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // Non-blocking try made on the main thread. Setting index to -10 stops the waiting loop.
        if (com.selvorix.pos.components.sales.cTicketView.AddProductoThread.getSemaphore(this.owner.parent).tryAcquire()) {
            this.owner.parent.index = -10;
            Message msg = new Message();
            msg.what = 2;
            msg.obj = this.owner.callback;
            this.owner.parent.handler.sendMessage(msg);
        }
    }
}
