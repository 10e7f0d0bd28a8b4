/*
 * Completes ParkReceiptRunnable's unlock path, which is taken when no ticket is held. It works
 * like SaveTicketCallback. A failed unlock clears the busy state and posts an error dialog. A
 * successful one fills callingIntent, releases the views, returns result code 1 and finishes the
 * activity. theTicket is never read.
 */
package com.selvorix.pos.kiosk;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class UnlockTicketCallback implements cDBTicket.OncCommCompleted {
    public final ParkReceiptRunnable parkReceiptRunnable;

    public UnlockTicketCallback(final ParkReceiptRunnable runnable) {
        this.parkReceiptRunnable = runnable;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket theTicket) {
        if (result != syTickets.syResult.syOK) {
            pKioskSales.assignBusy(this.parkReceiptRunnable.fiscalizeListener.sales, false);
            (new Handler(Looper.getMainLooper())).post(new UnlockTicketErrorRunnable(this));
        } else {
            // There is no saved ticket header to read on this path, so CAJA is an empty string and
            // CODIGO is 0 rather than values taken from the unlocked entry.
            this.parkReceiptRunnable.fiscalizeListener.sales.callingIntent.putExtra("CAJA", "");
            this.parkReceiptRunnable.fiscalizeListener.sales.callingIntent.putExtra("CODIGO", 0);
            this.parkReceiptRunnable.fiscalizeListener.sales.callingIntent.putExtra("LASTACTION", this.parkReceiptRunnable.fiscalizeListener.action);
            this.parkReceiptRunnable.fiscalizeListener.sales.ticket = null;
            if (this.parkReceiptRunnable.fiscalizeListener.sales.ticketView != null) {
                this.parkReceiptRunnable.fiscalizeListener.sales.ticketView.CloseView();
                this.parkReceiptRunnable.fiscalizeListener.sales.ticketView.Destroy();
            }

            this.parkReceiptRunnable.fiscalizeListener.sales.ticketView = null;
            // Either view may never have been created, so each is null-checked, then closed, then
            // destroyed, and its field is cleared.
            if (this.parkReceiptRunnable.fiscalizeListener.sales.kioskProducts != null) {
                this.parkReceiptRunnable.fiscalizeListener.sales.kioskProducts.CloseView();
                this.parkReceiptRunnable.fiscalizeListener.sales.kioskProducts.Destroy();
            }

            this.parkReceiptRunnable.fiscalizeListener.sales.kioskProducts = null;
            // The result is set before finish so that the caller receives code 1 with the intent.
            // closing is reset last.
            this.parkReceiptRunnable.fiscalizeListener.sales.setResult(1, this.parkReceiptRunnable.fiscalizeListener.sales.callingIntent);
            this.parkReceiptRunnable.fiscalizeListener.sales.finish();
            this.parkReceiptRunnable.fiscalizeListener.sales.closing = false;
        }
    }
}
