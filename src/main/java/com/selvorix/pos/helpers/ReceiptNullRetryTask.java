/*
 * Runnable posted to the main looper by ReceiptNullDialogResult so that a Yes answer's retry of
 * doVoid_InternalPreFiscal runs on the UI thread.
 */
package com.selvorix.pos.helpers;

public class ReceiptNullRetryTask implements Runnable {
    public final ReceiptNullDialogResult handler;

    public ReceiptNullRetryTask(ReceiptNullDialogResult handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.task.callback.receipts.doVoid_InternalPreFiscal(handler.task.callback.currentTicket,handler.task.callback.newTicket,handler.task.callback.cloudTicket);
    }
}
