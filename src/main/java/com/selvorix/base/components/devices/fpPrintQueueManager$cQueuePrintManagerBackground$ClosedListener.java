/*
 * Device-close listener for one queue item holder. mustClose marks the held item Finished and
 * agrees to close. onClosed schedules a ReleaseTask that frees the item's channel after a delay,
 * and marks the item Finished. Both state changes lock fpPrintQueueManager.queue, the monitor the
 * queue thread holds while it scans items.
 */
package com.selvorix.base.components.devices;

import java.util.Timer;

public class fpPrintQueueManager$cQueuePrintManagerBackground$ClosedListener implements fpBaseDevice.OnClosedEventListener {
    public final fpPrintQueueManager.cQueuePrintManagerBackground owner;
    public final fpPrintQueueManager.cQueuePrintManagerBackground.ItemHolder holder;

    public fpPrintQueueManager$cQueuePrintManagerBackground$ClosedListener(fpPrintQueueManager.cQueuePrintManagerBackground owner, fpPrintQueueManager.cQueuePrintManagerBackground.ItemHolder holder) {
            super();
        this.owner = owner;
        this.holder = holder;
    };

    @Override
    public boolean mustClose() {
        synchronized (fpPrintQueueManager.queue) {
            holder.item.setItemState(fpPrintQueueManager.QueueItemState.Finished);
        }
        return true;
    }

    @Override
    public void onClosed() {
        synchronized (fpPrintQueueManager.queue) {
            Timer timer = new Timer();
            // The 2000 ms delay keeps the channel Busy for two seconds after the device closes, so
            // the queue thread cannot start the next job on it at once; each close creates its own
            // Timer.
            timer.schedule(new fpPrintQueueManager$cQueuePrintManagerBackground$ClosedListener$ReleaseTask(this), 2000);
        }
        synchronized (fpPrintQueueManager.queue) {
            holder.item.setItemState(fpPrintQueueManager.QueueItemState.Finished);
        }
    }
}
