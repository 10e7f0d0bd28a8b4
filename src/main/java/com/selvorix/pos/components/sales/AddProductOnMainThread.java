/*
 * Performs an accepted add-product answer on the main thread after TicketLineAddDialogResult posts
 * it. With no current ticket, it registers a TicketCreatedListener and creates a ticket first.
 * Otherwise it logs the product and adds the line directly.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pLogger;

public class AddProductOnMainThread implements Runnable {
    public final TicketLineAddDialogResult dialogResult;

    public AddProductOnMainThread(TicketLineAddDialogResult dialogResult) {
        this.dialogResult = dialogResult;
    }

    @Override
    public void run() {
        if (dialogResult.view.TICKET == null) {
            // Registered before CreateNewTicket so the product is added once the view reports the
            // new ticket.
            dialogResult.view.setOnInternalNewTicketListener(new TicketCreatedListener(this));
            dialogResult.view.CreateNewTicket(dialogResult.view.cachedText, dialogResult.view.newTicketSecond, dialogResult.view.caja);
        } else {
            pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket line add product", "Product=" + dialogResult.product);
            dialogResult.view.AddProductoGenericInternal(dialogResult.product, dialogResult.quantity, dialogResult.description, dialogResult.children, dialogResult.amount, dialogResult.article, dialogResult.note, dialogResult.listener);
        }
    }
}
