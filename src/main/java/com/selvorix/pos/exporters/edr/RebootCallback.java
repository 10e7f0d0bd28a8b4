/*
 * Final step of a reboot: it receives the result of waiting for the device to finish and reports a
 * localized rebooted or reboot-error message through the exporter. It uses code 0 on success and
 * -1 otherwise, sent to the callback captured when the wait began.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;

public class RebootCallback implements cExporterEDRPAYCOMPLETE.ResponseCallback {

    private final RebootRunnable runnable;
    private final cExporterEDRPAYCOMPLETE.ResponseCallback callback;

    public RebootCallback(RebootRunnable runnable, cExporterEDRPAYCOMPLETE.ResponseCallback callback) {
        this.runnable = runnable;
        this.callback = callback;
    }

    @Override
    public void onResult(int errorCode, boolean success, Object data) {
        if (success) {
            cCore core = cCore.INSTANCE;
            String msg = core.getMasterLanguageString("EDR_REBOOTED");

            runnable.owner.exporter.SendResponseCallback(
                    callback,
                    true,
                    0,
                    true,
                    msg
            );
            // This return stops the error report below from also being sent.
            return;
        }

        cCore core = cCore.INSTANCE;
        String errorMsg = core.getMasterLanguageString("EDR_ERROR_REBOOTING");

        runnable.owner.exporter.SendResponseCallback(
                callback,
                true,
                -1,
                false,
                errorMsg
        );
    }
}
