/*
 * Acts on one daily cash send result on the main thread. syOK finishes the close activity with the
 * closed result. Any other result opens a non-modal Retry/Cancel question, and RetryDialogListener
 * handles the answer. Holding the listener lets the retry path reach both the activity and the
 * same DailyCash.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pQuestion;
import com.selvorix.pos.R;
import com.selvorix.pos.cCommon;
import com.selvorix.pos.commons.syncro.syCaja;

public class SendResultRunnable implements Runnable{

    public final SendDailyCashListener listener;
    public final syCaja.syResult result;

    public SendResultRunnable(final SendDailyCashListener _listener, final syCaja.syResult _result){
        listener = _listener;
        result = _result;
    }

    @Override
    public void run() {
        if (result==syCaja.syResult.syOK)
            listener.activity.finishWithClosed();
        else {
            // Sending failed: ask whether to retry or give up
            pQuestion.RunNoModal(
                    cCommon.getLanguageString(R.string.Informacion_al_usuario),
                    cCommon.getLanguageString(R.string.ERROR_SENDING_DAILYCASH_TO_SERVER_RETRY),
                    listener.activity.context,
                    cCommon.getLanguageString(R.string.Reintentar),
                    cCommon.getLanguageString(R.string.Cancelar),
                    new RetryDialogListener(this));
        }
    }
}
