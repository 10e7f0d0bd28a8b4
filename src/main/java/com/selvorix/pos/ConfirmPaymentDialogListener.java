/*
 * Handles the answer to the payment confirmation question. OK queues a ConfirmPaymentRunnable on
 * the main looper, which sends the payment to the device using the values held here. Any other
 * result shows the user-cancelled alert at once and ends the fast payment with
 * CobroRapidoListener(false).
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

import java.util.ArrayList;

public class ConfirmPaymentDialogListener implements pQuestion.OnDialogResult {
    public final cFastPayment outer;
    public final Double amount;
    public final sdTicketPayment payment;
    public final sdTicketPayment cashbackPayment;
    /**
     * Raw list of which only the first element is read, cast to sdTicketPayment, so it must be
     * non-empty and must hold that type.
     */
    public final ArrayList payments;

    public ConfirmPaymentDialogListener(cFastPayment outer, Double amount, sdTicketPayment payment,
                                        sdTicketPayment cashbackPayment, ArrayList payments) {
        this.outer = outer;
        this.amount = amount;
        this.payment = payment;
        this.cashbackPayment = cashbackPayment;
        this.payments = payments;
    }

    @Override
    public void onResult(Object data, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            new Handler(Looper.getMainLooper()).post(new ConfirmPaymentRunnable(this));
        } else {
            pMessage.ShowMessage(outer.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString("PAYMENT_PROCESS_USER_CANCELLED"), pEnum.MessageKind.Alert);
            outer.CobroRapidoListener(false);
        }
    }
}
