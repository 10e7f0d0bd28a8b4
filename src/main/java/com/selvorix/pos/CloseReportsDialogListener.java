/*
 * Ends a Z closing that was stopped by pending tickets. Whatever button dismisses the alert, it
 * clears the menu's zClosePending flag and then notifies the callback when one was given.
 */
package com.selvorix.pos;

import com.selvorix.components.messages.MessageBox;

class CloseReportsDialogListener implements MessageBox.OnDialogResult {
    private final CloseAllReportsListener closeAll;

    CloseReportsDialogListener(CloseAllReportsListener closeAll) {
        this.closeAll = closeAll;
    }

    @Override
    public void onResult(Object sender, MessageBox.DialogResult result) {
        this.closeAll.menu.zClosePending = false;

        if (this.closeAll.callback != null)
            this.closeAll.callback.completed();
    }
}
