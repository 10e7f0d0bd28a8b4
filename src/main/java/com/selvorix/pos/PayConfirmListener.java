/*
 * Handles the answer to the question that starts a cashless payment. On OK it reads the identity
 * card id stored on fastPayment.TICKET and, on the main thread, fetches that card and its account,
 * passing a CashlessIdentityCallback that carries this listener and the payments. Any other answer
 * calls CobroRapidoListener(false).
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.cPersistCashLess;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

public class PayConfirmListener implements pQuestion.OnDialogResult {

    public final cFastPayment fastPayment;
    public final sdTicketPayment payment;
    public final sdTicketPayment finalPayment;
    public final cTicket.PaymentStructCommon common;

    public PayConfirmListener(cFastPayment fastPayment, sdTicketPayment payment, sdTicketPayment finalPayment, cTicket.PaymentStructCommon common) {
        this.fastPayment = fastPayment;
        this.payment = payment;
        this.finalPayment = finalPayment;
        this.common = common;
    }

    @Override
    public void onResult(Object param, pQuestion.DialogResult dialogResult) {
        // Every result other than OK counts as a refusal, including a null result.
        if (dialogResult == pQuestion.DialogResult.OK) {
            new Handler(Looper.getMainLooper()).post(() -> {
                String identityCardId = cPersistCashLess.getTicketCashlessIdentityCardId(fastPayment.TICKET);
                // The callback keeps a reference to this listener, through which the later steps
                // reach fastPayment and its TICKET.
                cPersistCashLess.getIdentityCardAndAccount(identityCardId, new CashlessIdentityCallback(this, payment, finalPayment, common));
            });
        } else {
            fastPayment.CobroRapidoListener(false);
        }
    }
}
