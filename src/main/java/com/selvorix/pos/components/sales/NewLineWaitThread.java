/*
 * Waits on a background thread for an AddProductoThread before the new-line step goes on. While
 * the parent is running, it takes a semaphore permit and sends message 0 with the callback to the
 * parent's handler, reporting failure if interrupted. Otherwise it posts NewLineRetryRunnable to
 * the main looper every 100 ms while counting parent.index down from 10.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class NewLineWaitThread extends Thread {
    final com.selvorix.pos.components.sales.cTicketView.AddProductoThread parent;
    final com.selvorix.pos.components.sales.cTicketView.FinishCallback callback;

    NewLineWaitThread(final com.selvorix.pos.components.sales.cTicketView.AddProductoThread parent, final com.selvorix.pos.components.sales.cTicketView.FinishCallback callback) {
        super();

        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.parent.running) {
            try {
                // The message is sent only once the parent has released a permit.
                this.parent.semaphore.acquire();

                Message msg = new Message();
                // what 0 marks the new-line path; ExistingLineWaitThread uses 1.
                msg.what = 0;
                msg.obj = this.callback;
                this.parent.handler.sendMessage(msg);
            } catch (InterruptedException e) {
                this.parent.notifyFinished(false, null, this.callback);
            }
        } else {
            // If the retries leave index alone, rounds run at 10 down to 1, and the decrement
            // after round 1 ends the loop: ten posts and about one second of sleeps.
            this.parent.index = 10;
            final Handler mainHandler = new Handler(Looper.getMainLooper());
            while (this.parent.index > 0) {
                mainHandler.post(new NewLineRetryRunnable(this));
                if (this.parent.index > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // Reaching index 1 means every retry failed: the retries still queued are
                // removed, so none runs after the failure, and the caller gets
                // notifyFinished(false) once.
                if (this.parent.index==1) {
                    mainHandler.removeCallbacksAndMessages(null);
                    if (this.parent.index==1)
                        this.parent.notifyFinished(false,null,this.callback);
                }
                this.parent.index--;
            }
        }
    }
}
