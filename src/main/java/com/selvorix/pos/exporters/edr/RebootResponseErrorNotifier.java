/*
 * Posted to the main looper by RebootTask when the request gets no response or a non-200 status.
 * It reports code -1 and false to the task's callback, using the localized reboot-error text as
 * the message.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentResponse;

public class RebootResponseErrorNotifier implements Runnable {
    public final RebootTask parent;
    public final cHttpPaymentResponse res;

    public RebootResponseErrorNotifier(RebootTask parent, cHttpPaymentResponse res) {
        this.parent = parent;
        this.res = res;
    }

    @Override
    public void run() {
        cCore mod = cCore.INSTANCE;

        String msg = mod.getMasterLanguageString("EDR_ERROR_REBOOTING");
        // A null res means doRequest returned nothing, so only the localized text is sent.
        // Otherwise the body is appended on its own line.
        if (res != null)
            msg += "\n" + res.getResponse();

        RebootTask p = parent;

        p.exporter.SendResponseCallback(
                p.callback,
                true,
                -1,
                false,
                msg
        );
    }
}
