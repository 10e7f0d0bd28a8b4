/*
 * Posted form of ZPrinterOfflineListener's answer. On the main looper it retries PrintZ with
 * listener.owner's data and calendar when the answer is true, and does nothing otherwise.
 */
package com.selvorix.pos.components;

import com.selvorix.base.common.psCommon;

public class ZPrinterOfflineRunnable implements Runnable {
    public final ZPrinterOfflineListener listener;
    public final Boolean confirmed;

    public ZPrinterOfflineRunnable(final ZPrinterOfflineListener listener, final Boolean confirmed) {
        this.listener = listener;
        this.confirmed = confirmed;
    }

    @Override
    public void run() {
        psCommon.INSTANCE.getContext();
        if (confirmed)
            cPrintParser.PrintZ(listener.owner.data, listener.owner.calendar);
    }
}
