package com.selvorix.pos.components.sales;

/**
 * Success path of an unlock save; a null listener is skipped.
 */
public class UnlockSaveSuccessRunnable implements Runnable {
    public final UnlockSaveCompletedHandler handler;

    public UnlockSaveSuccessRunnable(UnlockSaveCompletedHandler pHandler) {
        this.handler = pHandler;
    }

    @Override
    public void run() {
        // si el listener existe, lo llamamos por el exito
        if (this.handler.listener != null) {
            this.handler.listener.OnComplete();
        }
    }
}
