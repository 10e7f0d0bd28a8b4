/*
 * Holds the PrinterStatusCallback that posts it after an Ok printer status. Its run method does
 * nothing.
 */
package com.selvorix.pos.components.sales;

public class PrinterReadyNoopRunnable implements Runnable {
    public final PrinterStatusCallback printerStatusCallback;

    public PrinterReadyNoopRunnable(PrinterStatusCallback printerStatusCallback) {
        this.printerStatusCallback = printerStatusCallback;
    }

    @Override
    public void run() {
    }
}
