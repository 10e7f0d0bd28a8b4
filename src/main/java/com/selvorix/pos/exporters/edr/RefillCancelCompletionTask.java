/*
 * Last main-thread step of a confirmed refill cancel: walks back through fill, confirm and prompt
 * to call the original completion callback, if there is one.
 */
package com.selvorix.pos.exporters.edr;

public class RefillCancelCompletionTask implements Runnable {

    public final RefillCancelCallback cancelCallback;

    public RefillCancelCompletionTask(RefillCancelCallback refillCancelCallback) {
        cancelCallback = refillCancelCallback;
    }

    @Override
    public void run() {
        if (cancelCallback.fill.confirm.prompt.completionCallback != null)
            cancelCallback.fill.confirm.prompt.completionCallback.onCompleted();
    }
}
