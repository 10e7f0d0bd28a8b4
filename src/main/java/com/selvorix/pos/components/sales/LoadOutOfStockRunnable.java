/*
 * Picks the out-of-stock scope for the current licence and asks cPersistOutOfStock for the list of
 * the selected company and store. OutOfStockResultCallback gets this runnable so it can reach the
 * read ticket and the adapter listener.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.structs.setup.cOutOfStock;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cPersistOutOfStock;
import com.selvorix.pos.commons.persistence.sdTicket;

// Loads the out-of-stock products once a ticket has been read
public class LoadOutOfStockRunnable implements Runnable {
    final sdTicket ticket;
    final TicketAdapterListener owner;

    LoadOutOfStockRunnable(final TicketAdapterListener owner, final sdTicket ticket) {
        this.owner = owner;
        this.ticket = ticket;
    }

    @SuppressWarnings("ConstantConditions")
    @Override
    public void run() {
        // The POS scope is the default; only a kiosk licence switches to the kiosk scope.
        cOutOfStock.cOutOfStockScope scope = cOutOfStock.cOutOfStockScope.SCOPE_POS;
        if (cCore.INSTANCE.getLicenseKind() == cCore.LicenseKindEnum.kiosk) {
            scope = cOutOfStock.cOutOfStockScope.SCOPE_KIOSK;
        }

        // The ticket view's autoMerge setting is passed on unchanged.
        cPersistOutOfStock.getOutOfStockProducts(cCloudCommon.getSelectedCompany(), cCloudCommon.getSelectedStore(), scope, this.owner.ticketView.autoMerge, new OutOfStockResultCallback(this));
    }
}
