/*
 * Applies a created cashless pay operation to the ticket. It is the callback handed to pMessage
 * with the success message in NextFiscalCashlessListener. On the main thread it assigns the
 * previous and new account balance to the ticket reached through
 * listener.identityCallback.confirmListener.fastPayment. It then stamps the payment with the
 * operation id and hands finalPayment to doFinalizePostPaymentGateway. The PAYMENT_ID is set
 * before finalization runs.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

public class CashlessAssignMessageCallback implements pMessage.OnMessageCallback {

    /**
     * Account balance read before the payment. newBalance is that balance minus the payment's
     * ImporteDivisa, as computed in NextFiscalCashlessListener.
     */
    public final double balance;
    public final double newBalance;
    public final sdTicketPayment payment;
    public final NextFiscalCashlessListener listener;
    public final cPersistCashLess.Operation operation;
    public final sdTicketPayment finalPayment;
    public final cTicket.PaymentStructCommon common;

    public CashlessAssignMessageCallback(NextFiscalCashlessListener listener,
                                         double balance, double newBalance, sdTicketPayment payment, cPersistCashLess.Operation operation, sdTicketPayment finalPayment, cTicket.PaymentStructCommon common) {
        this.listener = listener;
        this.balance = balance;
        this.newBalance = newBalance;
        this.payment = payment;
        this.operation = operation;
        this.finalPayment = finalPayment;
        this.common = common;
    }

    @Override
    public void MessageCallback() {
        // Posting to the main looper keeps the ticket update and the finalization on the UI
        // thread, whatever thread pMessage calls back on.
        new Handler(Looper.getMainLooper()).post(() -> {

            cPersistCashLess.assignCashlessBalanceToTicket(this.balance, this.newBalance, listener.identityCallback.confirmListener.fastPayment.TICKET);
            payment.setPAYMENT_ID(operation.id);

            listener.identityCallback.confirmListener.fastPayment.doFinalizePostPaymentGateway(this.finalPayment, common);

        });
    }
}
