/*
 * Shows the refund confirmation on the main looper after RefundFiscalStatusListener posts it from
 * another thread, using the same text keys as the listener's direct main-thread call.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.cCore;

public class RefundQuestionRunnable implements Runnable {

    public final RefundFiscalStatusListener statusListener;

    public RefundQuestionRunnable(RefundFiscalStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void run() {
        // RefundQuestionResultHandler receives this runnable so it can reach searchReceipts
        // through statusListener.
        pQuestion.RunNoModal(
                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cCore.INSTANCE.getMasterLanguageString("¿Desea realmente abonar este ticket?."),
                cCore.INSTANCE.getContext(),
                new RefundQuestionResultHandler(this));
    }
}
