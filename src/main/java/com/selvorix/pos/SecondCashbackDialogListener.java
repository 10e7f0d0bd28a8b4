/*
 * Handles the answer to a cashback question raised from a CashbackSelectionTask for one chosen
 * payment. OK queues SecondConfirmRunnable on the main looper to charge the device. Any other
 * answer raises a further question asking whether to really cancel, and its result goes to
 * SecondCashbackQuestionListener.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.sdTicketPayment;

public class SecondCashbackDialogListener implements pQuestion.OnDialogResult {
    public final CashbackSelectionTask selectionTask;
    /**
     * Passed to payByDevice as the fourth argument once the user confirms.
     */
    public final sdTicketPayment selectedPayment;

    public SecondCashbackDialogListener(CashbackSelectionTask selectionTask, sdTicketPayment selectedPayment) {
        this.selectionTask = selectionTask;
        this.selectedPayment = selectedPayment;
    }

    @Override
    public void onResult(Object data, pQuestion.DialogResult result) {
        if (result == pQuestion.DialogResult.OK) {
            new Handler(Looper.getMainLooper()).post(new SecondConfirmRunnable(this));
        } else {
            pQuestion question = new pQuestion(
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.CASHBACK_CANCELLED_SURE2),
                    selectionTask.clickListener.fastPayment.context
            );
            question.setOnDialogResult(new SecondCashbackQuestionListener(this));
            question.RunNoModal();
        }
    }
}
