/*
 * Completes ParkReceiptRunnable's save path once the ticket save reports back. On failure it
 * clears the busy state and posts the ERROR_SAVE_TICKET dialog to the main thread, and the
 * activity is not finished. On success it writes the ticket's caja, ticket number and the action
 * into callingIntent. It then releases the ticket and both views, returns result code 1 with that
 * intent and finishes the activity.
 */
package com.selvorix.pos.kiosk;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.cTicketView;

public class SaveTicketCallback implements cTicketView.ISaveTicket {
    public final ParkReceiptRunnable parkReceiptRunnable;
    public SaveTicketCallback(final ParkReceiptRunnable runnable) {
        this.parkReceiptRunnable = runnable;
    }

    @Override
    public void completed(syTickets.syResult result) {
        if (result != syTickets.syResult.syOK) {
            pKioskSales.assignBusy(this.parkReceiptRunnable.fiscalizeListener.sales, false);
            (new Handler(Looper.getMainLooper())).post(new SaveTicketErrorRunnable(this));
        } else {
            // The header is read here, before ticket is cleared below. Reversing that order would
            // dereference null.
            this.parkReceiptRunnable.fiscalizeListener.sales.callingIntent.putExtra("CAJA", this.parkReceiptRunnable.fiscalizeListener.sales.ticket.GetCabecera().getCaja());
            this.parkReceiptRunnable.fiscalizeListener.sales.callingIntent.putExtra("CODIGO", this.parkReceiptRunnable.fiscalizeListener.sales.ticket.GetCabecera().getNumticket());
            this.parkReceiptRunnable.fiscalizeListener.sales.callingIntent.putExtra("LASTACTION", this.parkReceiptRunnable.fiscalizeListener.action);
            this.parkReceiptRunnable.fiscalizeListener.sales.ticket = null;
            // Each view is closed, then destroyed, then its field is set to null. The null checks
            // skip a view that was never created.
            if (this.parkReceiptRunnable.fiscalizeListener.sales.ticketView != null) {
                this.parkReceiptRunnable.fiscalizeListener.sales.ticketView.CloseView();
                this.parkReceiptRunnable.fiscalizeListener.sales.ticketView.Destroy();
            }

            this.parkReceiptRunnable.fiscalizeListener.sales.ticketView = null;
            if (this.parkReceiptRunnable.fiscalizeListener.sales.kioskProducts != null) {
                this.parkReceiptRunnable.fiscalizeListener.sales.kioskProducts.CloseView();
                this.parkReceiptRunnable.fiscalizeListener.sales.kioskProducts.Destroy();
            }

            this.parkReceiptRunnable.fiscalizeListener.sales.kioskProducts = null;
            // setResult comes before finish so that the caller receives result code 1 and the
            // intent. closing is reset last.
            this.parkReceiptRunnable.fiscalizeListener.sales.setResult(1, this.parkReceiptRunnable.fiscalizeListener.sales.callingIntent);
            this.parkReceiptRunnable.fiscalizeListener.sales.finish();
            this.parkReceiptRunnable.fiscalizeListener.sales.closing = false;
        }
    }
}
