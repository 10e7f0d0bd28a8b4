/*
 * Starts refill polling by calling the exporter's sendRefillPolling with the current time and the
 * original task's callback, which it reaches through the starter.
 */
package com.selvorix.pos.exporters.edr;

import java.util.Date;

public class RefillPollingRunnable implements Runnable {
    public final RefillPollingStarter starter;

    public RefillPollingRunnable(RefillPollingStarter starter) {
        this.starter = starter;
    }

    @Override
    public void run() {
        this.starter.task.exporter.sendRefillPolling(new Date(), this.starter.task.callback);
    }
}
