/*
 * Callback of the success message shown when the refund was already printed and there is no
 * rectified ticket: it runs the "Bt_ButtonTicketsFiltro" action of the "tickets" data action, then
 * clears processingActive.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pMessage;

public class RefreshTicketsFilterCallback implements pMessage.OnMessageCallback {
    public final RefundCompletionRunnable outer;

    public RefreshTicketsFilterCallback(final RefundCompletionRunnable outer) {
        this.outer = outer;
    }

    @Override
    public void MessageCallback() {
        cSearchReceipts outerOuter = this.outer.outer;
        outerOuter.ActionExecuteListener.executeAction(outerOuter.getDataActionByIdNoCreate("tickets").actionCollectionFindByName("Bt_ButtonTicketsFiltro"));
        this.outer.outer.processingActive = false;
    }
}
