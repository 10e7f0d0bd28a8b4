/*
 * Relays the result of moving a line into an employee's existing pending ticket to the move
 * callback held by UserSelectDialogListener, and does nothing when that callback is null.
 */
package com.selvorix.pos.components.sales;

public class MoveContentCompletedCallback implements cTicketView.IMoveContentCallback {

    private final UserSelectDialogListener userSelectListener;

    public MoveContentCompletedCallback(UserSelectDialogListener userSelectListener) {
        this.userSelectListener = userSelectListener;
    }

    @Override
    public void completed(boolean status) {
        if (userSelectListener.moveCallback != null) userSelectListener.moveCallback.completed(status);
    }
}
