/*
 * Runs on the list's UI thread and selects the task's position in vista.lineList, skipping
 * negative positions.
 */
package com.selvorix.pos.components;

public class SelectionRunnable implements Runnable {
    public final SelectionTask task;

    public SelectionRunnable(final SelectionTask _task) {
        task = _task;
    }

    public void run() {
        if (task.position >= 0) {
            task.vista.lineList.setSelection(task.position);
        }
    }
}
