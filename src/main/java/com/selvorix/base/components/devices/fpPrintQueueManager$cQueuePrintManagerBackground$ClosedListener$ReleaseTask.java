/*
 * Timer task that frees the print channel of the item held by a closed-device listener. It reads
 * closedListener.holder.item only when it runs, so the channel it frees belongs to whatever item
 * the holder points to at that moment.
 */
package com.selvorix.base.components.devices;

import java.util.TimerTask;

public class fpPrintQueueManager$cQueuePrintManagerBackground$ClosedListener$ReleaseTask extends TimerTask {
    public final fpPrintQueueManager$cQueuePrintManagerBackground$ClosedListener closedListener;

    public fpPrintQueueManager$cQueuePrintManagerBackground$ClosedListener$ReleaseTask(fpPrintQueueManager$cQueuePrintManagerBackground$ClosedListener closedListener) {
        super();
        this.closedListener = closedListener;
    }
    @Override
    public void run() {
        fpPrintQueueManager.setChannelStateOf(closedListener.holder.item, fpPrintQueueManager.PrintChannelState.Free);
    }
}
