/*
 * Posted to the main looper by VersionTask when the request gets no response or a non-200 status.
 * It reports code -1 and false to the task's callback, using localized error text as the message.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentResponse;

public class VneErrorNotifier implements Runnable {
    public final VersionTask parent;
    public final cHttpPaymentResponse res;

    public VneErrorNotifier(VersionTask parent, cHttpPaymentResponse res) {
        this.parent = parent;
        this.res = res;
    }

    @Override
    public void run() {
        cCore mod = cCore.INSTANCE;

        // The base text is the general VNE_ERROR entry rather than one specific to the version
        // query. When a response exists, its body follows on a new line.
        String msg = mod.getMasterLanguageString("VNE_ERROR");

        if (res != null)
            msg += "\n" + res.getResponse();

        VersionTask p = parent;

        p.exporter.SendResponseCallback(
                p.callback,
                true,
                -1,
                false,
                msg
        );
    }
}
