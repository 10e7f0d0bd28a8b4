/*
 * Forwards a fired long press to the plan's long-click handler, with the press coordinates stored
 * in its task.
 */
package com.selvorix.pos.components;

public class LongClickRunnable implements Runnable {
    public final LongClickTask task;

    public LongClickRunnable(LongClickTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        task.plan.longClickPlan(task.downX, task.downY);
    }
}
