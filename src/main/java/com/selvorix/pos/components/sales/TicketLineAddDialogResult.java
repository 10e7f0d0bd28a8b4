/*
 * Answer handler for the add-product question, holding every value needed to add the line to the
 * view. On OK it adds the product, first creating a ticket when the view has none and moving to
 * the main thread when called from another thread. On any other answer it only makes sure a ticket
 * exists.
 */
package com.selvorix.pos.components.sales;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pLogger;
import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.cPersistProducts;

public class TicketLineAddDialogResult implements pQuestion.OnDialogResult {
    public final cTicketView view;
    public final String product;
    public final Double quantity;
    public final String description;
    public final cTicketView.InfoPackChildren children;
    public final Double amount;
    public final cPersistProducts.cArticulo article;
    public final String note;
    public final cTicketView.iProductGenericAdded listener;

    public TicketLineAddDialogResult(cTicketView view, String product, Double quantity, String description, cTicketView.InfoPackChildren children, Double amount, cPersistProducts.cArticulo articulo, String note, cTicketView.iProductGenericAdded listener) {
        this.view = view;
        this.product = product;
        this.quantity = quantity;
        this.description = description;
        this.children = children;
        this.amount = amount;
        this.article = articulo;
        this.note = note;
        this.listener = listener;
    }

    @Override
    public void onResult(Object tag, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            // Off the main thread the same steps run later through AddProductOnMainThread, which
            // checks view.TICKET only when it executes.
            if (Looper.myLooper() == Looper.getMainLooper()) {
                if (view.TICKET == null) {
                    // Set before creation so the add runs once the new ticket is reported.
                    view.setOnInternalNewTicketListener(new AddProductAfterCreateListener(this));
                    view.CreateNewTicket(view.cachedText, view.newTicketSecond, view.caja);
                } else {
                    pLogger.AddSimpleEntry(pLogger.EntryKind.Receipts, "Ticket line add product", "Product=" + product);
                    view.AddProductoGenericInternal(product, quantity, description, children, amount, article, note, listener);
                }
            } else {
                new Handler(Looper.getMainLooper()).post(new AddProductOnMainThread(this));
            }
        } else {
            // Declined: no product is added, but a ticket is still created when none exists, with
            // any pending listener cleared so nothing is added to it.
            if (view.TICKET == null) {
                view.setOnInternalNewTicketListener(null);
                view.CreateNewTicket(view.cachedText, view.newTicketSecond, view.caja);
            }
        }
    }
}
