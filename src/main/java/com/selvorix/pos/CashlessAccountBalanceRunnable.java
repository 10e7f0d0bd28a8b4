/*
 * Runs on the main thread with the result of a cashless account lookup and decides how much of the
 * requested amount can be charged to the account. A successful, unexpired account with enough
 * balance gets a payment line for the full amount, and an empty balance shows an alert. A partial
 * balance leads to a non-modal question whose answer BalanceExceedsDialogListener handles, reading
 * this object's fields. Non-success results cause no action.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.components.cTicketLineasCobro;

public class CashlessAccountBalanceRunnable implements Runnable{

    public final CashlessAccountLookupRunnable lookup;
    public final cPersistCashLess.CashLessAccountResultData accountResult;
    public final double amount;
    public final String paymentMethod;

    public CashlessAccountBalanceRunnable(final CashlessAccountLookupRunnable lookup, final cPersistCashLess.CashLessAccountResultData accountResult, final double amount, final String paymentMethod)
    {
        this.lookup = lookup;
        this.accountResult = accountResult;
        this.amount = amount;
        this.paymentMethod = paymentMethod;
    }

    @Override
    public void run()
    {
        // Any result other than Success is ignored silently, and the keyboard value stays as
        // entered.
        if (accountResult.result == cPersistCashLess.CashLessOperationResult.Success) {
            if (accountResult.account.isExpired())
            {
                pMessage.ShowMessage(lookup.payment, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.AccountExpired), pEnum.MessageKind.Alert, new PaymentMessageCallback());
            }
            else {
                // Equality counts as enough: an amount of 20 against a balance of 20 is paid in
                // full.
                if (accountResult.account.balance >= amount) {
                    cTicketLineasCobro paymentsView = pPayment.getPaymentLines(lookup.payment);
                    paymentsView.addPayment(paymentMethod, amount, lookup.payment.currencyCode);
                    lookup.payment.keyboard.clearValue();
                    lookup.payment.refreshTotals();
                } else {
                    // Only an exactly zero balance gets the no-balance alert; any positive balance
                    // below the amount goes to the question.
                    if (accountResult.account.balance==0)
                    {
                        pMessage.ShowMessage(lookup.payment, cCommon.getLanguageString(R.string.Informacion_al_usuario), cCommon.getLanguageString(R.string.NoBalanceAvailable), pEnum.MessageKind.Alert);
                        pPayment.getPaymentKeyboard(lookup.payment).clearValue();
                    }
                    else {
                        // The format receives the requested amount and then the balance twice, all
                        // formatted with the shared number format.
                        String msg = String.format(cCommon.getLanguageString(R.string.CashlessAmountRequestedExceedsBalanceQuestion),
                                psCommon.INSTANCE.getNFormat().format(amount),
                                psCommon.INSTANCE.getNFormat().format(accountResult.account.balance),
                                psCommon.INSTANCE.getNFormat().format(accountResult.account.balance)
                                );
                        pQuestion question = new pQuestion(cCommon.getLanguageString(R.string.Informacion_al_usuario), msg, lookup.payment);
                        question.setOnDialogResult(new BalanceExceedsDialogListener(this));
                        question.RunNoModal();
                    }
                }
            }
        }
    }
}
