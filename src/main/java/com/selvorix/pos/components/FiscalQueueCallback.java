/*
 * Runs a fiscal command batch when the print queue manager reports a queue item ready. It builds a
 * Transmission over the item's device streams, loads the stored commands and runs it on the main
 * looper. If the item became ready on the main looper it runs at once; otherwise a
 * FiscalTransmissionRunnable is posted. The data and calendar fields are kept so that a queue run
 * error, or a non-OK finish seen by a listener, can pass them to cPrintParser.onPrintZFailed.
 */
package com.selvorix.pos.components;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.devices.fpPrintQueueManager;
import com.selvorix.pos.commons.structs.ZData;
import com.selvorix.pos.fiscalization.Fiscal;
import com.selvorix.pos.fiscalization.Transmission;

import java.util.ArrayList;
import java.util.Calendar;

public class FiscalQueueCallback implements fpPrintQueueManager.QueueItemCallback {
    public final Fiscal fiscal;
    public final ArrayList commands;
    public final ZData data;
    public final Calendar calendar;

    public FiscalQueueCallback(Fiscal fiscal, ZData data, Calendar calendar, ArrayList commands) {
        this.fiscal = fiscal;
        this.data = data;
        this.calendar = calendar;
        this.commands = commands;
    }

    @Override
    public void onQueued() {
    }

    @Override
    public boolean onGetManualSend(fpPrintQueueManager.QueueItem queueItem) {
        // Returns true for every queue item, whatever its state.
        return true;
    }

    @Override
    public void onReadyToSend(fpPrintQueueManager.QueueItem queueItem) {
        // The transmission always runs on the main looper
        if (Looper.myLooper() == Looper.getMainLooper()) {
            Transmission tx = new Transmission(fiscal, queueItem.mDevice.getInputStream(), queueItem.mDevice.getOutputStream(), new FiscalTransmissionListener(this,queueItem));
            // The commands must be loaded before run so the Transmission has the batch to send.
            tx.commandToProcess(commands);
            tx.run();
        } else {
            new Handler(Looper.getMainLooper()).post(new FiscalTransmissionRunnable(this, queueItem));
        }
    }

    @Override
    public void onRunError(fpPrintQueueManager.QueueItem queueItem, Exception e) {
        cPrintParser.onPrintZFailed(data, calendar);
    }
}
