/*
 * Turns a dialog button press into a question asking the user to confirm abandoning the cashback
 * step. The answer goes to a CashbackQuestionListener built around this object, which reads back
 * the screen, amount and both payments kept here to either cancel or run the selection again.
 */
package com.selvorix.pos;

import android.content.DialogInterface;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

public class CashbackCancelClickListener implements DialogInterface.OnClickListener {
    /**
     * The payment screen whose context shows the question and whose handleCashBackSelection runs
     * again if the user does not cancel.
     */
    public final cFastPayment outer;
    public final Double amount;
    public final sdTicketPayment payment;
    public final sdTicketPayment cashbackPayment;

    public CashbackCancelClickListener(cFastPayment paymentClass, Double amount, sdTicketPayment payment, sdTicketPayment cashbackPayment) {
        this.outer = paymentClass;
        this.amount = amount;
        this.payment = payment;
        this.cashbackPayment = cashbackPayment;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        pQuestion question = new pQuestion(
                cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString(R.string.CASHBACK_CANCELLED_SURE),
                this.outer.context
        );
        question.setOnDialogResult(new CashbackQuestionListener(this));
        question.RunNoModal();
    }
}
