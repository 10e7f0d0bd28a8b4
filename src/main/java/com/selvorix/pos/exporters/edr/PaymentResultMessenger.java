/*
 * Shows the outcome of a payment that did not complete normally. The message defaults to the
 * timeout text. A String result matching "notcompleted" switches it to the not-enough-change text.
 * A String result matching "returned" shows no message at all; instead it posts
 * DelayedPaymentCancelRunnable to the main looper. A null or non-String result keeps the timeout
 * text. Otherwise an alert is shown whose close goes to CancelMessageCallback.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;

public class PaymentResultMessenger implements Runnable {
    public final cExporterEDRVNE exporter;
    public final Object result;
    public final Context context;
    public final com.selvorix.pos.exporters.edr.cExporterEDRVNE.CompletionListener listener;

    public PaymentResultMessenger(cExporterEDRVNE exporter, Object result, Context context, com.selvorix.pos.exporters.edr.cExporterEDRVNE.CompletionListener listener) {
        this.exporter = exporter;
        this.result = result;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void run() {
        cCore core = cCore.INSTANCE;
        String message = core.getMasterLanguageString("EDR_TIMEOUT_TO_COMPLETE_PAYMENT");
        if (this.result != null) {
            if (this.result instanceof String) {
                // Both comparisons use isEqualsIgnoreCase on the same string. At most one of them
                // can match, so "notcompleted" still reaches the alert.
                if (pBasics.isEqualsIgnoreCase("notcompleted", (String) this.result)) {
                    message = core.getMasterLanguageString("EDR_NOT_ENOUGH_CHANGE_PRE");
                }
                if (pBasics.isEqualsIgnoreCase("returned", (String) this.result)) {
                    core.getMasterLanguageString("EDR_RETURNING_PAYMENT_PRE");
                    new Handler(Looper.getMainLooper()).post(new DelayedPaymentCancelRunnable(this));
                    // Returning here skips the alert completely, so the returned case is handled
                    // only by the posted runnable.
                    return;
                }
            }
        }
        pMessage.ShowMessage(this.context, core.getMasterLanguageString("Informacion_al_usuario"), message, pEnum.MessageKind.Alert, new CancelMessageCallback(this));
    }
}
