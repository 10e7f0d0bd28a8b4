/*
 * Main-thread notifier for the dismissal path: it walks back through DismissFillCallback,
 * DismissFillTask and ResultMessageDismissCallback to the ShowResultMessageTask and calls its
 * completion callback when non-null.
 */
package com.selvorix.pos.exporters.edr;

public class DismissCompletionNotifier implements Runnable {
    public final DismissFillCallback dismissFillCallback;

    public DismissCompletionNotifier(final DismissFillCallback dismissFillCallback) {
        this.dismissFillCallback = dismissFillCallback;
    }

    @Override
    public void run() {
        if (dismissFillCallback.dismissFillTask.messageDismissCallback.showResultMessageTask.completionCallback != null)
            dismissFillCallback.dismissFillTask.messageDismissCallback.showResultMessageTask.completionCallback.onCompleted();
    }
}
