/*
 * Runs on the main thread once the fill-complete command finishes and invokes the originating
 * ShowResultMessageTask's completion callback, doing nothing when that callback is null.
 */
package com.selvorix.pos.exporters.edr;

public class CompletionNotifier implements Runnable {
    public final FillCompleteCallback fillCompleteCallback;

    public CompletionNotifier(final FillCompleteCallback callback) {
        this.fillCompleteCallback = callback;
    }

    @Override
    public void run() {
        if (fillCompleteCallback.fillCompleteTask.showResultMessageTask.completionCallback != null)
            fillCompleteCallback.fillCompleteTask.showResultMessageTask.completionCallback.onCompleted();
    }
}
