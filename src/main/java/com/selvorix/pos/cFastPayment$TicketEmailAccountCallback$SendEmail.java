/*
 * Main-thread runnable that chooses the cashless balances for a ticket email. It passes them to
 * cFastPayment.sendTicketEmailFinal along with the callback's ticket, email, flag and completion
 * handler.
 */
package com.selvorix.pos;

import com.selvorix.pos.commons.persistence.cPersistCashLess;

public class cFastPayment$TicketEmailAccountCallback$SendEmail implements Runnable {

    public final cFastPayment$TicketEmailAccountCallback outer;
    public final cPersistCashLess.CashLessIdentityCardAndAccountResultData data;

    public cFastPayment$TicketEmailAccountCallback$SendEmail(final cFastPayment$TicketEmailAccountCallback outer, final cPersistCashLess.CashLessIdentityCardAndAccountResultData data) {
        this.outer = outer;
        this.data = data;
    }

    @Override
    public void run() {

        // Both balances start at 0.0. They stay there when the lookup fails or returns no account
        // and the ticket stores no balances.
        Double initialBalance=0.0;
        Double finalBalance=0.0;

        if (data.result == cPersistCashLess.CashLessOperationResult.Success) {
            if (data.account!=null) {
                // When only the account is available, initial and final are the same current
                // balance, for example 40.0 and 40.0.
                initialBalance = data.account.balance;
                finalBalance = data.account.balance;
            }
        }

        // Balances stored on the ticket take precedence over the account's current balance
        if (cPersistCashLess.hasTicketCashlessBalanceInformation(outer.ticket)) {
            initialBalance = cPersistCashLess.getTicketCashlessInitialBalance(outer.ticket);
            finalBalance = cPersistCashLess.getTicketCashlessFinalBalance(outer.ticket);
        }

        cFastPayment.sendTicketEmailFinal(outer.ticket,outer.email,outer.finalFlag,initialBalance,finalBalance, outer.completed);
    }
}
