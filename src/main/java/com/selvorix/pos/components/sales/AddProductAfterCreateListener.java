/*
 * Defers adding a product line until a new ticket exists: when the view reports the created
 * ticket, the stored dialog values go to the view's internal add method.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.pos.commons.persistence.sdTicket;

public class AddProductAfterCreateListener implements cTicketView.OnInternalNewTicketListener {
    public final TicketLineAddDialogResult dialogResult;

    public AddProductAfterCreateListener(TicketLineAddDialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }

    @Override
    public void onNewTicketCreated(sdTicket ticket) {
        if (ticket != null) {
            dialogResult.view.AddProductoGenericInternal(dialogResult.product, dialogResult.quantity, dialogResult.description, dialogResult.children, dialogResult.amount, dialogResult.article, dialogResult.note, dialogResult.listener);
        }
        // Cleared even when creation failed, so a later ticket creation cannot re-add this
        // product.
        dialogResult.view.setOnInternalNewTicketListener(null);
    }
}
