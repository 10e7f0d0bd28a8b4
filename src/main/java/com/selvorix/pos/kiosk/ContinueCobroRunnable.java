/*
 * Posted to the main looper after the customer window closes with OK; it resumes the fast-charge
 * flow with the tag and flag stored on the ready-to-finalize handler.
 */
package com.selvorix.pos.kiosk;

public class ContinueCobroRunnable implements Runnable {
    private final CustomerWindowCallback customerWindow;
    public ContinueCobroRunnable(CustomerWindowCallback customerWindowCallback) {
        this.customerWindow = customerWindowCallback;
    }

    @Override
    public void run() {
        this.customerWindow.handler.kiosk.ShowFastCobroContinue(this.customerWindow.handler.tag, this.customerWindow.handler.flag);
    }
}
