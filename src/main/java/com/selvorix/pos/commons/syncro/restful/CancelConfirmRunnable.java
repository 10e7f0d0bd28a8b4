/*
 * Shows a second, non-modal dialog that asks whether the user really wants to give up on a failed
 * request. Its message key comes from the failing request's mCANCELMESSAGE. The answer goes to a
 * CancelConfirmListener, which reaches the request and its failure value through retryListener.
 */
package com.selvorix.pos.commons.syncro.restful;

import com.selvorix.base.common.pQuestion;
import com.selvorix.base.common.psCommon;

public class CancelConfirmRunnable implements Runnable {
    public final RetryDialogListener retryListener;

    public CancelConfirmRunnable(final RetryDialogListener retryListener) {
        this.retryListener = retryListener;
    }

    @Override
    public void run() {
        psCommon cm = psCommon.INSTANCE;

        CancelConfirmListener dialogListener = new CancelConfirmListener(CancelConfirmRunnable.this);

        pQuestion.RunNoModal(cm.getMasterLanguageString("Informacion_al_usuario"),
                cm.getMasterLanguageString(retryListener.failure.mCANCELMESSAGE), cm.getContext(),
                cm.getMasterLanguageString("not_sure"), cm.getMasterLanguageString("sure"),
                "", dialogListener);
    }
}
