/*
 * Fetches the cashless account linked to the payment's ticket and passes the result, with this
 * object and the requested amount and method, to CashlessAccountBalanceRunnable on the main
 * thread.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cPersistCashLess;

public class CashlessAccountLookupRunnable implements Runnable {
    public final pPayment payment;
    public final double amount;
    public final String paymentMethod;

    public CashlessAccountLookupRunnable(final pPayment payment, final double amount, final String paymentMethod)
    {
        this.payment = payment;
        this.amount = amount;
        this.paymentMethod = paymentMethod;
    }

    @Override
    public void run()
    {
        cPersistCashLess.getAccount(cPersistCashLess.getTicketCashlessAccountId(pPayment.getTicket(payment)), accountResult -> {
            // Evaluation is reposted to the main looper regardless of which thread runs the
            // callback.
            new Handler(Looper.getMainLooper()).post(new CashlessAccountBalanceRunnable(this, accountResult, amount, paymentMethod));
        });
    }
}
