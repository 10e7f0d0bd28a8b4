/*
 * Shows an information message, in messageContext, saying the refill timed out. The message's
 * FillTimeoutMessageCallback holds this task. FillCancelRunnable, built from that callback,
 * reaches the exporter and messageContext through it to run the fill cancel.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.pos.commons.persistence.cCore;

public class TimeoutMessageTask implements Runnable {
    public final cExporterEDRVNE exporter;
    /**
     * Used both to show the message and as the context passed to doFillCancel.
     */
    public final Context messageContext;

    public TimeoutMessageTask(cExporterEDRVNE exporter, Context ctx) {
        this.exporter = exporter;
        this.messageContext = ctx;
    }

    @Override
    public void run() {
        cCore mod = cCore.INSTANCE;
        pMessage.ShowMessage(
                messageContext,
                mod.getMasterLanguageString("Informacion_al_usuario"),
                mod.getMasterLanguageString("EDR_TIMEOUT_TO_COMPLETE_REFILL"),
                pEnum.MessageKind.Information,
                new FillTimeoutMessageCallback(this)
        );
    }
}
