/*
 * Runs on the main looper once a cashless account lookup answers and picks the two balances for
 * the owner's print call. A successful lookup's account balance seeds both values, and balance
 * information stored on the ticket, when present, replaces both. An IOException from printing is
 * only logged to the stack trace and the print is not retried.
 */
package com.selvorix.pos.commons.persistence;

import java.io.IOException;

/**
 * Works out the cashless balances for the ticket and passes them to the owner's PrintTicketWithBalance together with
 * the stored arguments.
 */
public class CashLessBalanceTask implements Runnable {
    public final CashLessAccountCallback callback;
    public final cPersistCashLess.CashLessIdentityCardAndAccountResultData resultData;

    public CashLessBalanceTask(CashLessAccountCallback callback, cPersistCashLess.CashLessIdentityCardAndAccountResultData resultData) {
        this.callback = callback;
        this.resultData = resultData;
    }

    @Override
    public void run() {
        // Stays 0.0 when the lookup failed or returned no account, so a ticket without stored
        // balances prints 0.0 and 0.0.
        double initialBalance = 0.0D;
        if (resultData.result == cPersistCashLess.CashLessOperationResult.Success)
            if (resultData.account != null)
                initialBalance = resultData.account.balance;

        double finalBalance = initialBalance;

        // Ticket-stored values win: with an account balance of 50.0 and stored values, both are
        // replaced, otherwise both stay 50.0.
        if (cPersistCashLess.hasTicketCashlessBalanceInformation(callback.ticket)) {
            initialBalance = cPersistCashLess.getTicketCashlessInitialBalance(callback.ticket);
            finalBalance = cPersistCashLess.getTicketCashlessFinalBalance(callback.ticket);
        }

        try {
            callback.owner.PrintTicketWithBalance(
                    callback.ticket,
                    callback.copies,
                    callback.reprint,
                    callback.forceOpen,
                    callback.language,
                    callback.cut,
                    initialBalance,
                    finalBalance
            );
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
