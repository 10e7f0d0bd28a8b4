/*
 * Resets the sales screen for the next sale when a payment leaves the screen open. It empties the
 * view, detaches and drops the ticket, and unfreezes the component and view. Then, depending on
 * configuration, it opens the user login or shows a fresh ticket.
 */
package com.selvorix.pos;

import android.content.Intent;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;

public class ResetTicketCallback implements pSales.iLastTenderedCallback {
    final PaymentFinishedRunnable runnable;

    public ResetTicketCallback(PaymentFinishedRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void processed() {
        if (pSales.getTicketView(runnable.listener.sales) != null) {
            runnable.listener.sales.ticketView.ShowEmptyTicket();
        }
        if (runnable.listener.sales.ticket != null) {
            // Listeners are cleared while the ticket is still reachable, before the field is
            // nulled.
            runnable.listener.sales.ticket.clearAllListeners();
        }
        // Like the lines around it, this line checks ticketView for null.
        if (runnable.listener.sales.ticketView != null)
            runnable.listener.sales.ticketView.TICKET = null;
        runnable.listener.sales.ticket = null;
        if (runnable.listener.sales.salesComponent != null)
            runnable.listener.sales.salesComponent.unfreeze(false);
        if (runnable.listener.sales.ticketView != null)
            runnable.listener.sales.ticketView.unfreeze(false);
        String logeando = fpConfigData.getConfig("CLNT", "USUARIOSINO");
        // The scale model always skips the login, even when USUARIOSINO is "S".
        if (fpConfigData.isScaleModelEnabled()) logeando = "N";
        if (pBasics.isEquals(logeando, "S")) {
            if (runnable.listener.sales.ticketView != null)
                runnable.listener.sales.ticketView.IS_LOGEANDO_NOW = true;
            // Request code 52 tags the login result when it returns to the sales screen, and
            // INSIDEPLANO is passed as true.
            Intent loginActivity = new Intent(runnable.listener.sales, pUserLogin.class);
            loginActivity.putExtra("INSIDEPLANO", true);
            runnable.listener.sales.startActivityForResult(loginActivity, 52);
        } else {
            String modelo = fpConfigData.getConfig("CLNT", "MODELO");
            // Without the scale model, a fresh ticket for the configured cash box is shown unless
            // MODELO is "1"; with "1" nothing more is shown.
            if (!fpConfigData.isScaleModelEnabled()) {
                if (!pBasics.isEquals(modelo, "1")) {
                    pSales.ShowTicket(runnable.listener.sales, fpConfigData.getConfig("CAJA", "CAJA"));
                }
            } else {
                // With the scale model, the view, the component and the field are all set to no
                // ticket and isClosing is cleared, so the screen stays open and empty.
                runnable.listener.sales.ticketView.ShowTicket(null);
                runnable.listener.sales.ticketView.ShowEmptyTicket();
                runnable.listener.sales.salesComponent.setCurrentTicket(null);
                runnable.listener.sales.ticket = null;
                runnable.listener.sales.isClosing = false;
            }
        }
    }
}
