/*
 * On OK, fetches the identity card and account linked to the payment's ticket and hands the result
 * to IdentityCardAccountCallback, which records a refund for the given ticket payment; any other
 * answer does nothing.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

public class CashlessConfirmListener implements pQuestion.OnDialogResult {
    public final pPayment payment;
    public final sdTicketPayment ticketPayment;

    public CashlessConfirmListener(final pPayment payment, final sdTicketPayment ticketPayment) {
        this.payment = payment;
        this.ticketPayment = ticketPayment;
    }

    @Override
    public void onResult(Object sender, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            // The fetch is started from the main looper rather than directly inside this callback.
            new Handler(Looper.getMainLooper()).post(() -> cPersistCashLess.getIdentityCardAndAccount(cPersistCashLess.getTicketCashlessIdentityCardId(pPayment.getTicket(payment)), new IdentityCardAccountCallback(this, ticketPayment)));
        }
    }
}
