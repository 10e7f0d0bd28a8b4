/*
 * Handles a fiscal Transmission started directly on the main looper. It opens the queue item's
 * device port when asked and forwards clear-to-send waits to the device. After the run it closes
 * the port and reports a non-OK status through cPrintParser.onPrintZFailed, using the owner's data
 * and calendar.
 */
package com.selvorix.pos.components;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.pos.fiscalization.Transmission;
import com.selvorix.pos.fiscalization.common.Command;

public class FiscalTransmissionListener implements Transmission.OnTransmissionListener {
    public final FiscalQueueCallback owner;
    public final fpPrintQueueManager.QueueItem item;

    public FiscalTransmissionListener(final FiscalQueueCallback owner, final fpPrintQueueManager.QueueItem item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onOpenDevice(Transmission transmission) {
        item.mDevice.CreatePort();
        item.mDevice.OpenPort();
        // The streams are fetched again after OpenPort. They replace the ones given to the
        // Transmission constructor, which were read before the port was opened here.
        transmission.setInputStream(item.mDevice.getInputStream());
        transmission.setOutputStream(item.mDevice.getOutputStream());
    }

    @Override
    public boolean onWaitForCTS(Transmission transmission) {
        return item.mDevice.waitForCTS();
    }

    @Override
    public void onCommandProcessed(Transmission transmission, Command command) {
    }

    @Override
    public void onFinish(Transmission transmission, Transmission.Status status) {
        item.mDevice.ClosePort();
        if (status != Transmission.Status.OK)
            cPrintParser.onPrintZFailed(owner.data, owner.calendar);
        psCommon.INSTANCE.isExtendedLog();
    }

}
