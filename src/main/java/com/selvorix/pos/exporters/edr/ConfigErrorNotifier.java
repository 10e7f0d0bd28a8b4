/*
 * Posted to the main looper by ConfigTask when an HTTP 200 reply parses to null. It sends the
 * task's callback code -1 and false with the localized config-error text; no server detail is
 * included.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;

public class ConfigErrorNotifier implements Runnable {
    public final ConfigTask parent;

    public ConfigErrorNotifier(ConfigTask parent) {this.parent = parent;}

    @Override
    public void run() {
        ConfigTask p = parent;

        p.exporter.SendResponseCallback(
                p.callback,
                true,
                -1,
                false,
                cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_SENDING_CONFIG")
        );
    }
}
