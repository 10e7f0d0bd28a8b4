package com.selvorix.pos.components.sales;

import java.util.TimerTask;

/**
 * Timer tasks run on the timer's background thread, so the scroll is posted to the list.
 */
public class ScrollTimerTask extends TimerTask {
    public final cTicketView view;
    public final Integer position;

    public ScrollTimerTask(cTicketView view, Integer position) {
        this.view = view;
        this.position = position;
    }

    @Override
    public void run() {
        // The scroll itself runs on the list's own thread
        view.recyclerView.post(new ScrollRunnable(this));
    }
}
