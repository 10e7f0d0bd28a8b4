/*
 * Last step of the ticket email then voucher email chain: whatever outcome it is given, it closes
 * the fast payment as successful with CobroRapidoListener(true).
 */
package com.selvorix.pos;

public class EmailVoucherDoneCallback implements cFastPayment.ICompleted {
    public final EmailSentCallback emailSentCallback;

    public EmailVoucherDoneCallback(EmailSentCallback callback) {
        this.emailSentCallback = callback;
    }

    @Override
    public void completed(boolean success, Object data) {
        emailSentCallback.handler.outer.CobroRapidoListener(true);
    }
}
