/*
 * Posted to the main looper when a getStatus reply parses to nothing. It sends the localized
 * status-reading error to the status query's callback with code -1 and success false.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;

public class StatusErrorRunnable implements Runnable {
    final GetStatusRunnable owner;

    public StatusErrorRunnable(GetStatusRunnable owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        cCore core = cCore.INSTANCE;
        String errorMsg = core.getMasterLanguageString("EDR_ERROR_READING_STATUS");

        owner.exporter.SendResponseCallback(
                owner.callback,
                true,
                -1,
                false,
                errorMsg
        );
    }
}
