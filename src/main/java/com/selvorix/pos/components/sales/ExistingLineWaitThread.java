/*
 * Waits on a background thread for an AddProductoThread before the existing-line step goes on.
 * While the parent is running, it takes a semaphore permit and then sends message 1 with the
 * callback to the parent's handler, reporting failure if the wait is interrupted. Otherwise it
 * posts ExistingLineRetryRunnable to the main looper every 100 ms while counting parent.index down
 * from 10.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class ExistingLineWaitThread extends Thread {
    final com.selvorix.pos.components.sales.cTicketView.AddProductoThread parent;
    final com.selvorix.pos.components.sales.cTicketView.FinishCallback callback;

    ExistingLineWaitThread(final com.selvorix.pos.components.sales.cTicketView.AddProductoThread parent, final com.selvorix.pos.components.sales.cTicketView.FinishCallback callback) {
        super();

        this.parent = parent;
        this.callback = callback;
    }

    @Override
    public void run() {
        if (this.parent.running) {
            try {
                // Blocks until the parent releases a permit; the message is sent only after that.
                this.parent.semaphore.acquire();

                Message msg = new Message();
                // what 1 marks the existing-line path; NewLineWaitThread sends 0 to the same kind
                // of handler.
                msg.what = 1;
                msg.obj = this.callback;
                this.parent.handler.sendMessage(msg);
            } catch (InterruptedException e) {
                this.parent.notifyFinished(false, null, this.callback);
            }
        } else {
            // If the retries leave index alone, rounds run at 10 down to 1, and the decrement
            // after round 1 ends the loop: ten posts and about one second of sleeps.
            this.parent.index = 10;
            Handler handler = new Handler(Looper.getMainLooper()); // Allow operations to run on main loop
            while (this.parent.index > 0) {
                handler.post(new ExistingLineRetryRunnable(this));
                if (this.parent.index > 0) {
                    try {
                        Thread.sleep(100);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                // At index 1 every retry has failed: the retries still queued are removed, so
                // none runs after the failure, and notifyFinished(false) runs exactly once.
                if (this.parent.index==1) {
                    handler.removeCallbacksAndMessages(null);
                    if (this.parent.index==1)
                        this.parent.notifyFinished(false,null,this.callback);
                }
                this.parent.index--;
            }
        }
    }
}
