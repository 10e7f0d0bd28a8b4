/*
 * Handles the answer to a backup prompt during Z closing: Ok starts a cloud upload on the UI
 * thread through UploadRunnable, and any other answer closes the Z reports directly.
 */
package com.selvorix.pos;

import com.selvorix.components.messages.MessageBox;

import java.util.ArrayList;

class BackupDialogResult implements MessageBox.OnDialogResult {
    final pMainMenu menu;
    final ArrayList<String> items;
    final ArrayList<Integer> otherItems;
    final com.selvorix.pos.pMainMenu.ZReportCallback callback;

    BackupDialogResult(pMainMenu menu, ArrayList<String> items, ArrayList<Integer> otherItems, com.selvorix.pos.pMainMenu.ZReportCallback callback) {
        this.menu = menu;
        this.items = items;
        this.otherItems = otherItems;
        this.callback = callback;
    }

    @Override
    public void onResult(Object sender, MessageBox.DialogResult result) {
        if (result == MessageBox.DialogResult.Ok)
            this.menu.runOnUiThread(new UploadRunnable(this));
        else {
            // Null here means no upload was tried; UploadFileCallback passes true or false in this
            // position instead.
            pMainMenu.invokeCloseZReports(this.menu, this.items, this.otherItems, null, this.callback);
        }
    }
}
