/*
 * Continues Z closing after the payments-not-closed warning by sending the Z reports with the
 * lists and callback captured when the warning was built.
 */
package com.selvorix.pos;

import com.selvorix.components.messages.MessageBox;

import java.util.ArrayList;

class PaymentsNotClosedDialogListener implements MessageBox.OnDialogResult {
    private final PaymentsClosedCallback listener;
    private final ArrayList<String> items;
    private final ArrayList<Integer> otherItems;
    private final com.selvorix.pos.pMainMenu.ZReportCallback callback;

    PaymentsNotClosedDialogListener(PaymentsClosedCallback listener, ArrayList<String> items, ArrayList<Integer> otherItems, com.selvorix.pos.pMainMenu.ZReportCallback callback) {
        this.listener = listener;
        this.items = items;
        this.otherItems = otherItems;
        this.callback = callback;
    }

    @Override
    public void onResult(Object sender, MessageBox.DialogResult result) {
        // The dialog result is ignored, so any way of closing the warning leads to sending. The
        // menu is reached through the chain back to CloseAllReportsListener.
        pMainMenu.invokeSendZReports(this.listener.runnable.closeAll.menu, this.items, this.otherItems, this.callback);
    }
}
