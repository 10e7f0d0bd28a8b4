/*
 * Finishes the delete flow on the main thread. It closes the busy dialog that DeleteTicketRunnable
 * opened and shows an error message when the result is not syOK. It reaches the park screen
 * through the chain of listeners that led here.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutBusy;
import com.selvorix.pos.commons.syncro.syTickets;

public class DeleteTicketDoneRunnable implements Runnable {
    public final DeleteTicketCompletedListener completedListener;
    public final syTickets.syResult result;

    public DeleteTicketDoneRunnable(final DeleteTicketCompletedListener completedListener, final syTickets.syResult result) {
        this.completedListener = completedListener;
        this.result = result;
    }

    @Override
    public void run() {
        // DeleteTicketRunnable guards busyDialog with the same lock, so a dialog shown there
        // cannot slip in between the destroy and the reset to null.
        synchronized (pPark.getLock()) {
            inoutBusy.destroy(this.completedListener.runnable.readListener.confirmListener.deleteHandler.park.busyDialog);
            // Clearing the field lets the next delete open a new busy dialog, because
            // DeleteTicketRunnable only shows one when the field is null.
            this.completedListener.runnable.readListener.confirmListener.deleteHandler.park.busyDialog = null;
        }

        // The dialog is closed for every result; only a failure adds the message.
        if (result != syTickets.syResult.syOK)
            pMessage.ShowMessage(this.completedListener.runnable.readListener.confirmListener.deleteHandler.park.context,cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_DELETE_TICKET"), pEnum.MessageKind.Error);
    }
}
