/*
 * Posted to the main looper by VersionTask when an HTTP 200 reply parses to null. It sends the
 * task's callback code -1 and false with the localized read-status error text.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;

public class ReadStatusErrorNotifier implements Runnable {
    public final VersionTask parent;

    public ReadStatusErrorNotifier(VersionTask parent) {this.parent = parent;}

    @Override
    public void run() {
        VersionTask p = parent;

        p.exporter.SendResponseCallback(
                p.callback,
                true,
                -1,
                false,
                cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_READING_STATUS")
        );
    }
}
