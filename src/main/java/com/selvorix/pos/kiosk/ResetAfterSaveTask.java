/*
 * Runs on the main looper after a successful save reported to SaveCompletionListener. It blanks
 * the ticket identification in the calling intent and records the last action. It then tears down
 * the ticket and product views and finishes the kiosk with result 1.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.pos.components.kiosk.cKioskProducts;
import com.selvorix.pos.components.sales.cTicketView;

public class ResetAfterSaveTask implements Runnable {
    private final SaveCompletionListener saveListener;

    public ResetAfterSaveTask(SaveCompletionListener saveCompletionListener) {
        this.saveListener = saveCompletionListener;
    }

    @Override
    public void run() {
        // These extras are written before setResult below, so the returned intent carries an empty
        // CAJA, a CODIGO of 0 and the save's action.
        this.saveListener.kiosk.callingIntent.putExtra("CAJA", "");
        this.saveListener.kiosk.callingIntent.putExtra("CODIGO", 0);
        this.saveListener.kiosk.callingIntent.putExtra("LASTACTION", this.saveListener.action);
        this.saveListener.kiosk.ticket = null;
        cTicketView view = this.saveListener.kiosk.ticketView;
        // Each view is closed and destroyed only if present, and its field is set to null either
        // way.
        if (view != null) {
            view.CloseView();
            this.saveListener.kiosk.ticketView.Destroy();
        }
        this.saveListener.kiosk.ticketView = null;
        cKioskProducts products = this.saveListener.kiosk.kioskProducts;
        if (products != null) {
            products.CloseView();
            this.saveListener.kiosk.kioskProducts.Destroy();
        }
        this.saveListener.kiosk.kioskProducts = null;
        this.saveListener.kiosk.setResult(1, this.saveListener.kiosk.callingIntent);
        this.saveListener.kiosk.finish();
        // The closing flag is cleared last, after finish() has been requested.
        this.saveListener.kiosk.closing = false;
    }
}
