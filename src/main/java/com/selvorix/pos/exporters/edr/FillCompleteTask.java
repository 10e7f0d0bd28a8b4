/*
 * Starts the exporter's fill-complete command for the returned case of ShowResultMessageTask,
 * using that task's context and reporting back through a new FillCompleteCallback.
 */
package com.selvorix.pos.exporters.edr;

public class FillCompleteTask implements Runnable {
    public final ShowResultMessageTask showResultMessageTask;

    public FillCompleteTask(final ShowResultMessageTask showResultMessageTask) {
        this.showResultMessageTask = showResultMessageTask;
    }

    @Override
    public void run() {
        showResultMessageTask.exporter.doFillComplete(showResultMessageTask.context,new FillCompleteCallback(this));
    }
}
