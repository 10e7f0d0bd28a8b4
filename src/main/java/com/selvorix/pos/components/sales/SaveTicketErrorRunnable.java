/*
 * Main-thread error path for when the operation before the save or delete fails. It shows a
 * save-error message and completes the move callback with false. TicketOperationListener posts it,
 * and it reaches the view context and callback through that listener's moveTicketSave chain.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class SaveTicketErrorRunnable implements Runnable {
    public final TicketOperationListener ticketOperation;

    public SaveTicketErrorRunnable(TicketOperationListener ticketOperation) {
        this.ticketOperation = ticketOperation;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(ticketOperation.moveTicketSave.moveTicketLine.ticketView.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
        if (ticketOperation.moveTicketSave.moveTicketLine.callback != null)
            ticketOperation.moveTicketSave.moveTicketLine.callback.completed(false);
    }
}
