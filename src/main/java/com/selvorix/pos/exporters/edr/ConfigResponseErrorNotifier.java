/*
 * Posted to the main looper by ConfigTask when the request gets no response or a non-200 status.
 * It sends the task's callback code -1 and false, with the localized config-error text as the
 * message.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentResponse;

public class ConfigResponseErrorNotifier implements Runnable {
    public final ConfigTask parent;
    public final cHttpPaymentResponse res;

    public ConfigResponseErrorNotifier(ConfigTask parent, cHttpPaymentResponse res) {
        this.parent = parent;
        this.res = res;
    }

    @Override
    public void run() {
        cCore mod = cCore.INSTANCE;

        String msg = mod.getMasterLanguageString("EDR_ERROR_SENDING_CONFIG");

        // A null res means doRequest returned nothing, so only the localized text is sent.
        // Otherwise the body follows on a new line: "<config error>\n<body>".
        if (res != null)
            msg +=  "\n" + (res.getResponse());

        ConfigTask p = parent;
        p.exporter.SendResponseCallback(
                p.callback,
                true,
                -1,
                false,
                msg
        );
    }
}
