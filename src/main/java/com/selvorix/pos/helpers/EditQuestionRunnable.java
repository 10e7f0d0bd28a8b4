/*
 * Shows the edit confirmation on the main looper after EditFiscalStatusListener posts it from
 * another thread, using the same text keys as the listener's direct main-thread call.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.commons.persistence.cCore;

public class EditQuestionRunnable implements Runnable {

    public final EditFiscalStatusListener statusListener;

    public EditQuestionRunnable(EditFiscalStatusListener statusListener) {
        this.statusListener = statusListener;
    }

    @Override
    public void run() {
        // EditQuestionResultHandler receives this runnable so it can reach searchReceipts through
        // statusListener.
        pQuestion.RunNoModal(
                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                cCore.INSTANCE.getMasterLanguageString("desea_realmente_editar_este_ticket"),
                cCore.INSTANCE.getContext(),
                new EditQuestionResultHandler(this));
    }
}
