/*
 * Runs on the main thread once posted and passes the listener's action to CerrarPantalla_Internal
 * on the listener's sales screen.
 */
package com.selvorix.pos.kiosk;

public class CloseScreenRunnable implements Runnable {
    public final FiscalizeStatusListener statusListener;

    public CloseScreenRunnable(final FiscalizeStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void run() {
        this.statusListener.sales.CerrarPantalla_Internal(this.statusListener.action);
    }
}
