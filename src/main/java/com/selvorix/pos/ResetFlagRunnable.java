/*
 * Clears the menu's zClosePending flag for a user without Z permission, then calls the
 * ZReportConfirmRunnable callback if one exists.
 */
package com.selvorix.pos;

class ResetFlagRunnable implements Runnable {
    private final ResetFlagDialogListener listener;

    ResetFlagRunnable(ResetFlagDialogListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {

        this.listener.confirm.menu.zClosePending = false;
        if (this.listener.confirm.callback != null)
            this.listener.confirm.callback.completed();
    }
}
