/*
 * Handles a Transmission on the posted fiscal path, reaching the callback and queue item through a
 * FiscalTransmissionRunnable. It opens and closes the device port and forwards clear-to-send
 * waits, as FiscalTransmissionListener does.
 */
package com.selvorix.pos.components;

import com.selvorix.pos.fiscalization.Transmission;
import com.selvorix.pos.fiscalization.common.Command;

public class PostedTransmissionListener implements Transmission.OnTransmissionListener {
    public final FiscalTransmissionRunnable runnable;

    public PostedTransmissionListener(final FiscalTransmissionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onOpenDevice(Transmission transmission) {
        runnable.item.mDevice.CreatePort();
        runnable.item.mDevice.OpenPort();
        // Streams are read again after OpenPort, so the Transmission uses the streams of the
        // opened port.
        transmission.setInputStream(runnable.item.mDevice.getInputStream());
        transmission.setOutputStream(runnable.item.mDevice.getOutputStream());
    }

    @Override
    public boolean onWaitForCTS(Transmission transmission) {
        return runnable.item.mDevice.waitForCTS();
    }

    @Override
    public void onCommandProcessed(Transmission transmission, Command command) {
    }

    @Override
    public void onFinish(Transmission transmission, Transmission.Status status) {
        runnable.item.mDevice.ClosePort();
        // A non-OK status passes the owner's data and calendar to cPrintParser.onPrintZFailed.
        if (status != Transmission.Status.OK)
            cPrintParser.onPrintZFailed(runnable.owner.data, runnable.owner.calendar);
    }
}
