/*
 * Runs the exporter's fill cancel with the messageContext of the TimeoutMessageTask, reached
 * through its FillTimeoutMessageCallback.
 */
package com.selvorix.pos.exporters.edr;

public class FillCancelRunnable implements Runnable {
    public final FillTimeoutMessageCallback parent;

    public FillCancelRunnable(FillTimeoutMessageCallback parent) {this.parent = parent;}

    @Override
    public void run() {
        TimeoutMessageTask p = parent.parent;

        p.exporter.doFillCancel(p.messageContext);
    }
}
