/*
 * Continues after the ticket email. If a payment struct was saved and the mEXPY object asks for a
 * voucher email, it sends that email with an EmailVoucherDoneCallback; otherwise it ends the fast
 * payment as successful.
 */
package com.selvorix.pos;

public class EmailSentCallback implements cFastPayment.ICompleted {
    public final PaymentFinishedHandler handler;

    public EmailSentCallback(PaymentFinishedHandler handler) {
        this.handler = handler;
    }

    @Override
    public void completed(boolean success, Object data) {
        if (handler.savedCommon != null && handler.outer.mEXPY != null && handler.outer.mEXPY.mustEmailVoucher()) {
            handler.outer.sendPaymentVoucherEmail(handler.savedTicket, handler.savedCommon, "", new EmailVoucherDoneCallback(this));
        } else {
            handler.outer.CobroRapidoListener(true);
        }
    }
}
