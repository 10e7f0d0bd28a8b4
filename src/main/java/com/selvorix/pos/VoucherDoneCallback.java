/*
 * Last step after a voucher email sent straight from PaymentFinishedHandler: closes the fast
 * payment as successful, whatever outcome it is given.
 */
package com.selvorix.pos;

public class VoucherDoneCallback implements cFastPayment.ICompleted {
    public final PaymentFinishedHandler handler;

    public VoucherDoneCallback(PaymentFinishedHandler handler) {
        this.handler = handler;
    }

    @Override
    public void completed(boolean success, Object data) {
        handler.outer.CobroRapidoListener(true);
    }
}
