/*
 * Waits for a permit of an AddProductoThread's semaphore, then asks the parent's handler to act on
 * message 2 with the given callback. The parent's running flag picks between a blocking acquire on
 * this thread and a polling loop that posts IncrementedLineRetryRunnable to the main looper. The
 * loop and those runnables share only the parent's index field: the loop counts it down, and a
 * runnable that gets a permit makes it negative. Failure in either mode goes to
 * notifyFinished(false, null, callback).
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * Sends message 2 once the semaphore is free. While not running it retries about ten times, 100 ms
 * apart, then reports failure.
 */
public class IncrementedLineWaitThread extends Thread {
    final com.selvorix.pos.components.sales.cTicketView.AddProductoThread parent;
    final com.selvorix.pos.components.sales.cTicketView.FinishCallback callback;

    IncrementedLineWaitThread(final com.selvorix.pos.components.sales.cTicketView.AddProductoThread parent, final com.selvorix.pos.components.sales.cTicketView.FinishCallback callback) {
        super();

        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void run() {
        // When running, it blocks until a permit is free; an interrupt reports failure.
        if (this.parent.running) {
            try {
                this.parent.semaphore.acquire();

                Message msg = new Message();
                msg.what = 2;
                msg.obj = this.callback;
                this.parent.handler.sendMessage(msg);
            } catch (InterruptedException e) {
                this.parent.notifyFinished(false, null, this.callback);
            }
        } else {
            // index counts down from 10; the retry runnable sets it to -10 on success, which ends
            // the loop.
            this.parent.index = 10;
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            while (this.parent.index > 0) {
                mainHandler.post(new IncrementedLineRetryRunnable(this));
                if (this.parent.index > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // At index 1 no retry has succeeded, so failure is reported once before the last
                // decrement.
                if (this.parent.index==1) {
                    // Drops this handler's retries still queued, so none takes a permit after
                    // failure is reported; index is checked again because a retry that ran just
                    // before the removal may already have set it to -10.
                    mainHandler.removeCallbacksAndMessages(null);
                    if (this.parent.index==1)
                        this.parent.notifyFinished(false,null,this.callback);
                }
                this.parent.index--;
            }
        }
    }
}
