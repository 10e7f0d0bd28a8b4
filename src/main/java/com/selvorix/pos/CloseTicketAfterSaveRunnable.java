/*
 * Finishes closing a ticket after it has been saved, and the path depends on the listener's
 * lastAction. With "C", the ticket is cleared from the screen and the sales screen stays open.
 * With any other value, the views are torn down and the pSales activity finishes with a result.
 * Both paths reset isClosing as their last step.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pBasics;

public class CloseTicketAfterSaveRunnable implements Runnable {
    public final SalesSaveTicketCompleteListener listener;

    public CloseTicketAfterSaveRunnable(SalesSaveTicketCompleteListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        // Showing a null ticket and then an empty one leaves the view blank, and the optional
        // callback hears onClosed only after the ticket references are dropped.
        if (pBasics.isEquals(listener.lastAction, "C")) {
            pSales.getTicketView(listener.sales).ShowTicket(null);
            listener.sales.ticketView.ShowEmptyTicket();
            listener.sales.salesComponent.setCurrentTicket(null);
            listener.sales.ticket = null;
            listener.sales.isClosing = false;
            com.selvorix.pos.pSales.ActionCallback callback = listener.callback;
            if (callback != null) {
                callback.onClosed();
            }
        } else {
            // These extras send an empty CAJA, a zero CODIGO and the lastAction back to the caller
            // through setResult with code 1, just before finish.
            listener.sales.callingIntent.putExtra("CAJA", "");
            listener.sales.callingIntent.putExtra("CODIGO", 0);
            listener.sales.callingIntent.putExtra("LASTACTION", listener.lastAction);

            listener.sales.ticket = null;
            // The views are closed and destroyed only when they exist, and the references are then
            // nulled so the finishing activity keeps none.
            if (listener.sales.ticketView != null) {
                listener.sales.ticketView.CloseView();
                listener.sales.ticketView.Destroy();
            }
            listener.sales.ticketView = null;
            if (listener.sales.salesComponent != null) {
                listener.sales.salesComponent.closeView();
                listener.sales.salesComponent.destroy();
            }
            listener.sales.salesComponent = null;

            listener.sales.keyboard = null;
            listener.sales.setResult(1, listener.sales.callingIntent);
            listener.sales.finish();
            listener.sales.isClosing = false;
        }
    }
}
