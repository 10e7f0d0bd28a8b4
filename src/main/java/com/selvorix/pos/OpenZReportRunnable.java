/*
 * Opens the closed-Z report screen once the user agrees, then clears zClosePending and notifies
 * the callback.
 */
package com.selvorix.pos;

import android.content.Intent;
import android.os.Bundle;

class OpenZReportRunnable implements Runnable {
    final ZReportDialogListener listener;

    OpenZReportRunnable(ZReportDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        Intent i = new Intent(listener.confirm.menu, pReportsLauncher.class);
        Bundle b = new Bundle();
        i.putExtra("LAUNCH", cCommon.InformePagesEnum.ReportZClosed.value());
        // startActivityForResult returns without waiting, so the flag reset and the callback run
        // while the report screen is still opening.
        listener.confirm.menu.startActivityForResult(i, 40);
        listener.confirm.menu.zClosePending = false;
        if (listener.confirm.callback != null)
            listener.confirm.callback.completed();
    }
}
