/*
 * Reacts to the stages of closing all Z reports. Progress messages go to the main menu, and a
 * non-empty list of closed reports moves on to payment closing on the main thread. Pending tickets
 * stop the run with an alert.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.components.messages.MessageBox;
import com.selvorix.pos.commons.persistence.cZReport;

import java.util.ArrayList;

class CloseAllReportsListener implements cZReport.OnCloseAllReports {
    final pMainMenu menu;
    final com.selvorix.pos.pMainMenu.ZReportCallback callback;

    CloseAllReportsListener(pMainMenu menu, com.selvorix.pos.pMainMenu.ZReportCallback callback) {
        this.menu = menu;
        this.callback = callback;
    }

    @Override
    public void onClosing(String message) {
        pMainMenu.invokeShowZClosingProgress(this.menu, message);
    }

    @Override
    public void onCompleted(ArrayList<String> items, java.util.ArrayList<Integer> otherItems) {

        if (!items.isEmpty()) {
            // Payment closing runs on the UI thread through the main looper, before any reports
            // are sent.
            new Handler(Looper.getMainLooper()).post(new ClosePaymentsRunnable(this, items, otherItems));
        } else {
            // No reports were closed, so nothing is sent: the progress dialog is dismissed and the
            // callback, if present, ends the run.
            pMainMenu.invokeDismissProgressDialog(this.menu);
            if (this.callback != null)
                this.callback.completed();
        }
    }

    @Override
    public void onPendingTickets() {
        pMainMenu.invokeDismissProgressDialog(this.menu);
        new MessageBox(cComponentsCommon.INSTANCE.getMasterLanguageString("Informacion_al_usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("NO_CIERREZ_TICKETS_PENDIENTES"), this.menu, MessageBox.MessageBoxKind.Alert, new CloseReportsDialogListener(this)).RunNoModal();
    }
}
