/*
 * Handles the answer to the question shown by ZPrinterOfflineDialog. A true answer on the main
 * looper retries cPrintParser.PrintZ with the dialog's data and calendar. An answer from another
 * thread is posted to the main looper as a ZPrinterOfflineRunnable.
 */
package com.selvorix.pos.components;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutMessageBox;

public class ZPrinterOfflineListener implements inoutMessageBox.OnDialogResult {
    public final ZPrinterOfflineDialog owner;

    public ZPrinterOfflineListener(final ZPrinterOfflineDialog owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object sender, Boolean result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            psCommon.INSTANCE.getContext();
            if (result)
                cPrintParser.PrintZ(owner.data, owner.calendar);
        } else {
            new Handler(Looper.getMainLooper()).post(new ZPrinterOfflineRunnable(this, result));
        }
    }
}
