/*
 * Runnable posted to the main looper by ServerErrorDialogResult so that a Yes answer retries
 * doVoid_InternalPreFiscal on the UI thread.
 */
package com.selvorix.pos.helpers;

public class RetryVoidPreFiscalTask implements Runnable {
    public final ServerErrorDialogResult handler;

    public RetryVoidPreFiscalTask(ServerErrorDialogResult handler) {
        this.handler = handler;
    }

    @Override
    public void run() {
        handler.task.callback.receipts.doVoid_InternalPreFiscal(handler.task.callback.currentTicket,handler.task.callback.newTicket,handler.task.callback.cloudTicket);
    }
}
