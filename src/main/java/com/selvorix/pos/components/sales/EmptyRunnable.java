package com.selvorix.pos.components.sales;

/**
 * Marks the end of the chain after a ready printer. It does not call the move callback.
 */
public class EmptyRunnable implements Runnable {
    public final MovePrinterStatusCallback printerStatusCallback;

    public EmptyRunnable(MovePrinterStatusCallback printerStatusCallback) {
        this.printerStatusCallback = printerStatusCallback;
    }

    @Override
    public void run() {
        // Nothing further is done once the printer reports it is ready
    }
}
