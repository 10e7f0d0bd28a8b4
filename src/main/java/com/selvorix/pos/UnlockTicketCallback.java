/*
 * Finishes the park flow that FiscalTransmissionRunnable started when there was no open ticket but
 * there was a ticket code to unlock. It reaches the activity, last action and close callback
 * through that runnable's listener. On failure it marks the activity as not initialized and posts
 * an alert. On success it either resets the activity to an empty ticket or closes it with result
 * 1.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.pos.commons.persistence.sdTicket;
import com.selvorix.pos.commons.syncro.syTickets;
import com.selvorix.pos.database.cDBTicket;

public class UnlockTicketCallback implements cDBTicket.OncCommCompleted {
    public final FiscalTransmissionRunnable runnable;

    public UnlockTicketCallback(final FiscalTransmissionRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void onCompleted(syTickets.syResult result, sdTicket ticket) {
        // Any result other than syOK stops here, leaving the ticket and views as they are.
        if (result != syTickets.syResult.syOK){
            pSales.setInitialized(runnable.listener.owner, false);
            new Handler(Looper.getMainLooper()).post(
                    new UnlockErrorMessageRunnable(this));
            return;
        }
        // Action "C" clears the current ticket but keeps the activity open, then calls onClosed if
        // a callback was given.
        if (pBasics.isEquals(runnable.listener.lastAction,"C")) {
            pSales.getTicketView(runnable.listener.owner).ShowTicket(null);
            runnable.listener.owner.ticketView.ShowEmptyTicket();
            runnable.listener.owner.salesComponent.setCurrentTicket(null);
            runnable.listener.owner.ticket = null;
            runnable.listener.owner.isClosing = false;
            if (runnable.listener.callback != null)
                runnable.listener.callback.onClosed();
        } else {
            // callingIntent was created by FiscalTransmissionRunnable before the unlock command
            // ran, so it is not null here.
            runnable.listener.owner.callingIntent.putExtra("CAJA", "");
            runnable.listener.owner.callingIntent.putExtra("CODIGO", 0);
            runnable.listener.owner.callingIntent.putExtra("LASTACTION", runnable.listener.lastAction);
            runnable.listener.owner.ticket = null;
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
            // The result is set before finish() so the caller receives it. isClosing is reset
            // last.
            runnable.listener.owner.setResult(1, runnable.listener.owner.callingIntent);
            runnable.listener.owner.finish();
            runnable.listener.owner.isClosing = false;
        }
    }
}
