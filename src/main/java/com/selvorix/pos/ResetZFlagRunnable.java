/*
 * Runs when the user declines to open the Z report: it clears the menu's zClosePending flag and
 * calls the callback if one was given.
 */
package com.selvorix.pos;

class ResetZFlagRunnable implements Runnable {
    private final ZReportDialogListener listener;

    ResetZFlagRunnable(ZReportDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        this.listener.confirm.menu.zClosePending = false;
        if (this.listener.confirm.callback != null)
            this.listener.confirm.callback.completed();
    }
}
