/*
 * Main-thread report for a failed save of the destination ticket during a move. It shows
 * ERROR_SAVE_TICKET and reports false to the move callback when one is set; the source ticket
 * stays untouched because its delete is never issued.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class SaveErrorRunnable implements Runnable {
    public final DeleteTicketCompletion deleteTicketCompletion;

    public SaveErrorRunnable(DeleteTicketCompletion deleteTicketCompletion) {
        this.deleteTicketCompletion = deleteTicketCompletion;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(deleteTicketCompletion.saveTicketStep.moveTicketCompletion.view.context, cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
        if (deleteTicketCompletion.saveTicketStep.moveTicketCompletion.callback != null) {
            deleteTicketCompletion.saveTicketStep.moveTicketCompletion.callback.completed(false);
        }
    }
}
