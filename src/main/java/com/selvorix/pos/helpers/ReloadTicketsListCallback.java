/*
 * Callback of the success message shown after the print prompt when there is no rectified ticket:
 * it runs the "Bt_ButtonTicketsFiltro" action of the "tickets" data action, then clears
 * processingActive.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pMessage;

public class ReloadTicketsListCallback implements pMessage.OnMessageCallback {
    public final PrintRefundPromptResult outer;

    public ReloadTicketsListCallback(final PrintRefundPromptResult outer) {
        this.outer = outer;
    }

    @Override
    public void MessageCallback() {
        cSearchReceipts outerOuter = this.outer.outer.outer;
        outerOuter.ActionExecuteListener.executeAction(outerOuter.getDataActionByIdNoCreate("tickets").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        this.outer.outer.outer.processingActive = false;
    }
}
