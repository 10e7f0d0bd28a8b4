/*
 * Main-looper task posted by FiscalQueueCallback when the item became ready on another thread. It
 * repeats the same build, load and run steps, but pairs the Transmission with a
 * PostedTransmissionListener.
 */
package com.selvorix.pos.components;

import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalTransmissionRunnable implements Runnable {
    public final FiscalQueueCallback owner;
    public final fpPrintQueueManager.QueueItem item;

    public FiscalTransmissionRunnable(final FiscalQueueCallback owner, final fpPrintQueueManager.QueueItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void run() {
        Transmission tx = new Transmission(owner.fiscal, item.mDevice.getInputStream(), item.mDevice.getOutputStream(), new PostedTransmissionListener(this));
        tx.commandToProcess(owner.commands);
        tx.run();
    }
}
