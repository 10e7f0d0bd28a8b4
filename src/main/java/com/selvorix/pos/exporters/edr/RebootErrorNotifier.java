/*
 * Posted to the main looper by RebootTask when a 200 reply parses to null or throws a
 * JsonParseException. It sends code -1 and false with the localized reboot-error text.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;

public class RebootErrorNotifier implements Runnable {
    public final RebootTask parent;

    public RebootErrorNotifier(RebootTask parent) { this.parent = parent; }

    @Override
    public void run() {
        RebootTask p = parent;

        p.exporter.SendResponseCallback(
                p.callback,
                true,
                -1,
                false,
                cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_REBOOTING")
        );
    }
}
