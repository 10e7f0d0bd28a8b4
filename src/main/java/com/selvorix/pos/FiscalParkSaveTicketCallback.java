/*
 * Handles the result of saving a ticket during fiscal transmission and reaches the sales screen
 * through runnable.listener.owner. A failed save marks the screen uninitialised and posts an error
 * message on the main looper. On a successful save, last action "C" clears the ticket from the
 * screen and notifies the listener's callback. Any other action returns the ticket's caja, number
 * and action in the calling intent and finishes the screen.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.components.sales.cTicketView;

public class FiscalParkSaveTicketCallback implements cTicketView.ISaveTicket {
    public final FiscalTransmissionRunnable runnable;

    public FiscalParkSaveTicketCallback(final FiscalTransmissionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void completed(syTickets.syResult result) {
        // Any result other than syOK counts as failure, and the screen's ticket is left as it was.
        if (result != syTickets.syResult.syOK){
            pSales.setInitialized(runnable.listener.owner, false);
            new Handler(Looper.getMainLooper()).post(
                    new FiscalErrorMessageRunnable(this));
            return;
        }
        if (pBasics.isEquals(runnable.listener.lastAction,"C")) {
            // The shown ticket, the empty view and the current ticket are cleared before the
            // ticket reference is dropped.
            pSales.getTicketView(runnable.listener.owner).ShowTicket(null);
            runnable.listener.owner.ticketView.ShowEmptyTicket();
            runnable.listener.owner.salesComponent.setCurrentTicket(null);
            runnable.listener.owner.ticket = null;
            runnable.listener.owner.isClosing = false;
            if (runnable.listener.callback != null)
                runnable.listener.callback.onClosed();
        } else {
            // The extras are read from the ticket before it is set to null below, so this order
            // has to stay.
            runnable.listener.owner.callingIntent.putExtra("CAJA", runnable.listener.owner.ticket.GetCabecera().getCaja());
            runnable.listener.owner.callingIntent.putExtra("CODIGO", runnable.listener.owner.ticket.GetCabecera().getNumticket());
            runnable.listener.owner.callingIntent.putExtra("LASTACTION",runnable.listener.lastAction);
            runnable.listener.owner.ticket = null;
            // Each view is closed and destroyed before its reference is dropped; either one may
            // already be null.
            if (runnable.listener.owner.ticketView != null) {
                runnable.listener.owner.ticketView.CloseView();
                runnable.listener.owner.ticketView.Destroy();
            }
            runnable.listener.owner.ticketView = null;
            if (runnable.listener.owner.salesComponent != null) {
                runnable.listener.owner.salesComponent.closeView();
                runnable.listener.owner.salesComponent.destroy();
            }
            runnable.listener.owner.salesComponent = null;
            runnable.listener.owner.keyboard = null;
            // Result code 1 with the calling intent carries the extras back to whatever started
            // this screen.
            runnable.listener.owner.setResult(1, runnable.listener.owner.callingIntent);
            runnable.listener.owner.finish();
            // isClosing is cleared on both success paths only after the screen state has been torn
            // down.
            runnable.listener.owner.isClosing = false;
        }
    }
}
