/*
 * Handles a payment that did not finish in time and chooses what to do from the payload text. For
 * "returned" (in any case) it shows no message and posts ReturnedPaymentCancel, which cancels at
 * once. Otherwise it shows an alert, with the not-enough-change text for "notcompleted" and the
 * timeout text for anything else, and TimeoutMessageCallback cancels after the alert is dismissed.
 * Either way, the optional callback is called only after doPaymentCancel.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;

public class PaymentTimeout implements Runnable {
    public final cExporterEDRPAYCOMPLETE owner;
    public final Object payload;
    public final Context context;
    public final com.selvorix.pos.exporters.edr.CompletionCallback callback;

    public PaymentTimeout(cExporterEDRPAYCOMPLETE owner, Object payload, Context context,
                   com.selvorix.pos.exporters.edr.CompletionCallback callback) {
        this.owner = owner;
        this.payload = payload;
        this.context = context;
        this.callback = callback;
    }

    @Override
    public void run() {
        cCore core = cCore.INSTANCE;
        String message = core.getMasterLanguageString("EDR_TIMEOUT_TO_COMPLETE_PAYMENT");
        // A null or non-String payload keeps the generic timeout text.
        if (payload != null && payload instanceof String) {
            if (pBasics.isEqualsIgnoreCase("notcompleted", (String) payload)) {
                message = core.getMasterLanguageString("EDR_NOT_ENOUGH_CHANGE_PRE");
            }
            if (pBasics.isEqualsIgnoreCase("returned", (String) payload)) {
                message = core.getMasterLanguageString("EDR_RETURNING_PAYMENT_PRE");
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(new ReturnedPaymentCancel(this));
                return;
            }
        }
        pMessage.ShowMessage(context, core.getMasterLanguageString("Informacion_al_usuario"),
                message, pEnum.MessageKind.Alert, new TimeoutMessageCallback(this));
    }
}
