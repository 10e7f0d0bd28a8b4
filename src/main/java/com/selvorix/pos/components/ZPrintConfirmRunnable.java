/*
 * Posted half of ZPrintConfirmListener. It runs on the main looper and calls PrintZ with the
 * listener's data and calendar only when the answer is true.
 */
package com.selvorix.pos.components;

import com.selvorix.base.common.psCommon;

public class ZPrintConfirmRunnable implements Runnable {
    public final ZPrintConfirmListener owner;
    public final Boolean confirmed;

    public ZPrintConfirmRunnable(final ZPrintConfirmListener owner, final Boolean confirmed) {
        this.owner = owner;
        this.confirmed = confirmed;
    }

    @Override
    public void run() {
        psCommon.INSTANCE.getContext();
        if (confirmed)
            cPrintParser.PrintZ(owner.data, owner.calendar);
    }
}
