/*
 * Scrolls the view's list smoothly to the position held by ScrollTimerTask; a negative position
 * such as -1 does nothing.
 */
package com.selvorix.pos.components.sales;

public class ScrollRunnable implements Runnable {
    public final ScrollTimerTask scrollTimerTask;

    public ScrollRunnable(ScrollTimerTask scrollTimerTask) {
        this.scrollTimerTask = scrollTimerTask;
    }

    @Override
    public void run() {
        if (scrollTimerTask.position >= 0) {
            scrollTimerTask.view.recyclerView.smoothScrollToPosition(scrollTimerTask.position);
        }
    }
}
