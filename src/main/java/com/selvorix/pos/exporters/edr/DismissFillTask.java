/*
 * Asks the exporter to run doFillComplete with the context of the ShowResultMessageTask reached
 * through its ResultMessageDismissCallback, routing the outcome to a new DismissFillCallback.
 */
package com.selvorix.pos.exporters.edr;

public class DismissFillTask implements Runnable {
    public final ResultMessageDismissCallback messageDismissCallback;

    public DismissFillTask(final ResultMessageDismissCallback messageDismissCallback) {
        this.messageDismissCallback = messageDismissCallback;
    }
    @Override
    public void run() {
        messageDismissCallback.showResultMessageTask.exporter.doFillComplete(messageDismissCallback.showResultMessageTask.context,new DismissFillCallback(this));
    }
}
