/*
 * Shows the user an alert for an operation result. The text defaults to the refill-timeout
 * message, and a String result equal to notcompleted, ignoring case, switches it to the
 * not-enough-change text. A result of returned shows no alert and instead posts FillCompleteTask,
 * whose chain ends in CompletionNotifier. Every other result shows the alert with a
 * ResultMessageDismissCallback bound to this task.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;

public class ShowResultMessageTask implements Runnable {
    public final cExporterEDRAUTOMATED exporter;
    public final Object result;
    public final Context context;
    public final com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.OperationCompletionCallback completionCallback;

    public ShowResultMessageTask(final cExporterEDRAUTOMATED exporter,final Object result,final Context context,final com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.OperationCompletionCallback callbackObj) {
        this.exporter = exporter;
        this.result = result;
        this.context = context;
        this.completionCallback = callbackObj;
    }
    @Override
    public void run() {
        // The timeout text covers a null result, a non-String result and any String other than the
        // two checked below.
        String message = cCore.INSTANCE.getMasterLanguageString("EDR_TIMEOUT_TO_COMPLETE_REFILL");

        if (result != null) {
            if ((result instanceof String)) {
                if (pBasics.isEqualsIgnoreCase("notcompleted",(String) result))
                    message = cCore.INSTANCE.getMasterLanguageString("EDR_NOT_ENOUGH_CHANGE_PRE");
                if (pBasics.isEqualsIgnoreCase("returned",(String) result)) {
                    message = cCore.INSTANCE.getMasterLanguageString("EDR_RETURNING_PAYMENT_PRE");
                    // pago devuelto: se completa el llenado sin mostrar mensaje
                    final Handler handler = new Handler(Looper.getMainLooper());
                    // Posting to the main looper keeps the fill-complete command off this call,
                    // and the early return skips the alert.
                    handler.post(new FillCompleteTask(this));
                    return;
                }
            }
        }

        // The dismissal callback carries this task so the dismissal chain can reach the context
        // and completionCallback.
        pMessage.ShowMessage(context,cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),message, pEnum.MessageKind.Alert,4,new ResultMessageDismissCallback(this));
    }
}
