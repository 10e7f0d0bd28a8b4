/*
 * Runs once the user confirms cancelling cashback: shows the user-cancelled alert in the payment
 * screen's context, then ends the fast payment as unsuccessful with CobroRapidoListener(false).
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;

public class CashbackCancelledMessage implements Runnable {
    public final CashbackQuestionListener questionListener;

    public CashbackCancelledMessage(CashbackQuestionListener listener) {
        this.questionListener = listener;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(questionListener.clickListener.outer.context, cCommon.getLanguageString(R.string.Informacion_al_usuario),
                cCommon.getLanguageString("PAYMENT_PROCESS_USER_CANCELLED"), pEnum.MessageKind.Alert);
        questionListener.clickListener.outer.CobroRapidoListener(false);
    }
}
