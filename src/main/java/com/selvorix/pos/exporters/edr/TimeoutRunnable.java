/*
 * Handles a payment that did not finish in time, choosing a localized message from the result
 * text. A "returned" result skips the message and cancels the payment at once through
 * TimeoutCancelRunnable. Any other result shows an alert whose dismissal cancels the payment
 * through MessageDismissCallback. Both paths end by running completion on the main thread.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;

public class TimeoutRunnable implements Runnable {
    public final cExporterEDRAUTOMATED exporter;
    public final Object result;
    public final Context context;
    public final com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.PaymentCompletionCallback completion;

    public TimeoutRunnable(
            final cExporterEDRAUTOMATED exporter,
            final Object result,
            final Context context,
            final com.selvorix.pos.exporters.edr.cExporterEDRAUTOMATED.PaymentCompletionCallback completion
    ) {
        this.exporter = exporter;
        this.result = result;
        this.context = context;
        this.completion = completion;
    }

    @Override
    public void run() {
        // This default text is kept when result is null, is not a String, or matches neither
        // keyword.
        String message = cCore.INSTANCE.getMasterLanguageString("EDR_TIMEOUT_TO_COMPLETE_PAYMENT");
        if (result != null && result instanceof String) {
            // Matching ignores case, so "NotCompleted" also selects the not-enough-change text.
            if (pBasics.isEqualsIgnoreCase("notcompleted", (String) result))
                message = cCore.INSTANCE.getMasterLanguageString("EDR_NOT_ENOUGH_CHANGE_PRE");
            if (pBasics.isEqualsIgnoreCase("returned", (String) result)) {
                message = cCore.INSTANCE.getMasterLanguageString("EDR_RETURNING_PAYMENT_PRE");
                // Returning here means no alert is shown; the cancel is posted to the main looper
                // instead.
                new Handler(Looper.getMainLooper()).post(new TimeoutCancelRunnable(this));
                return;
            }
        }
        pMessage.ShowMessage(
                context,
                cCore.INSTANCE.getMasterLanguageString("Informacion_al_usuario"),
                message,
                pEnum.MessageKind.Alert,
                5,
                new MessageDismissCallback(this)
        );
    }
}
