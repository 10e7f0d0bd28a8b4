/*
 * Starts cPrintParser.PrintZ with the stored data and calendar once the user confirms a dialog. On
 * the main looper it prints at once; otherwise it posts a ZPrintConfirmRunnable with the answer. A
 * false answer prints nothing.
 */
package com.selvorix.pos.components;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.forms.inoutMessageBox;
import com.selvorix.pos.commons.structs.ZData;

import java.util.Calendar;

public class ZPrintConfirmListener implements inoutMessageBox.OnDialogResult {
    public final ZData data;
    public final Calendar calendar;

    public ZPrintConfirmListener(ZData data, Calendar calendar) {
        this.data = data;
        this.calendar = calendar;
    }

    @Override
    public void onResult(Object sender, Boolean result) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            psCommon.INSTANCE.getContext();
            if (result)
                cPrintParser.PrintZ(data, calendar);
        } else {
            new Handler(Looper.getMainLooper()).post(new ZPrintConfirmRunnable(this, result));
        }
    }
}
