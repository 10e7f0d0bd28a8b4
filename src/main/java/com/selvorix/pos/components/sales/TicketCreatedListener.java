/*
 * New-ticket listener registered by AddProductOnMainThread: when the view reports the created
 * ticket, it adds the product stored in the dialog result; a null ticket skips the add.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.pos.commons.persistence.sdTicket;

public class TicketCreatedListener implements cTicketView.OnInternalNewTicketListener {
    public final AddProductOnMainThread addProductOnMainThread;

    public TicketCreatedListener(AddProductOnMainThread addProductOnMainThread) {
        this.addProductOnMainThread = addProductOnMainThread;
    }

    @Override
    public void onNewTicketCreated(sdTicket ticket) {
        if (ticket != null) {
            addProductOnMainThread.dialogResult.view.AddProductoGenericInternal(addProductOnMainThread.dialogResult.product, addProductOnMainThread.dialogResult.quantity, addProductOnMainThread.dialogResult.description, addProductOnMainThread.dialogResult.children, addProductOnMainThread.dialogResult.amount, addProductOnMainThread.dialogResult.article, addProductOnMainThread.dialogResult.note, addProductOnMainThread.dialogResult.listener);
        }
        // Always unregistered afterwards, so the pending add happens at most once per creation.
        addProductOnMainThread.dialogResult.view.setOnInternalNewTicketListener(null);
    }
}
