/*
 * Runs once the user confirms the second cancel question. It reaches the payment screen through
 * the dialog listener, its CashbackSelectionTask and that task's click listener. There it shows
 * the user-cancelled alert and ends the fast payment with CobroRapidoListener(false).
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;

public class SecondCashbackCancelledMessage implements Runnable {
    public final SecondCashbackQuestionListener questionListener;

    public SecondCashbackCancelledMessage(SecondCashbackQuestionListener listener) {
        this.questionListener = listener;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(questionListener.dialogListener.selectionTask.clickListener.fastPayment.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString("PAYMENT_PROCESS_USER_CANCELLED"), pEnum.MessageKind.Alert);
        questionListener.dialogListener.selectionTask.clickListener.fastPayment.CobroRapidoListener(false);
    }
}
