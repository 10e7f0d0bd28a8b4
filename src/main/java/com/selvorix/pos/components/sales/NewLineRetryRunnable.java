/*
 * Polled from NewLineWaitThread's loop on the main thread; it reaches the semaphore through
 * AddProductoThread.getSemaphore and hands a taken permit on with the owner's callback as the
 * message object.
 */
package com.selvorix.pos.components.sales;

import android.os.Message;

/**
 * Non-blocking permit try on the main thread for message 0; success sets index to -10 so the
 * waiting loop exits.
 */
public class NewLineRetryRunnable implements Runnable {

    private final NewLineWaitThread owner;

    NewLineRetryRunnable(final NewLineWaitThread owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        if (com.selvorix.pos.components.sales.cTicketView.AddProductoThread.getSemaphore(this.owner.parent).tryAcquire()) {
            this.owner.parent.index = -10;
            Message msg = new Message();
            msg.what = 0;
            msg.obj = this.owner.callback;
            this.owner.parent.handler.sendMessage(msg);
        }
    }
}
