package com.selvorix.pos.components.sales;

/**
 * Success path of save-and-unlock; a null listener is skipped.
 */
public class SaveAndUnlockSuccessRunnable implements Runnable {
    public final SaveAndUnlockCompletedHandler handler;

    public SaveAndUnlockSuccessRunnable(SaveAndUnlockCompletedHandler pHandler) {
        this.handler = pHandler;
    }

    @Override
    public void run() {
        // en caso de exito se notifica a traves del listener
        if (this.handler.listener != null) {
            this.handler.listener.OnComplete();
        }
    }
}
