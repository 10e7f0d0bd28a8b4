/*
 * Asks the bridge to restart and reports the outcome through one SendResponseCallback call. run
 * POSTs a JSON body with a type code, a restart flag and the operator name. It posts a notifier to
 * the main looper in two cases: on no response or a non-200 status, and when the reply cannot be
 * parsed. An acknowledgement (req_status 1) is reported directly with code 0, true and the
 * localized rebooting text. A rejection is reported directly with code -1 and false, followed by
 * the exporter's wording for the returned code.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.LanguageAppender;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentResponse;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.net.HttpURLConnection;

public class RebootTask implements Runnable {
    public final cExporterEDRVNE exporter;
    public final cExporterEDRVNE.ResponseCallback callback;

    public RebootTask(cExporterEDRVNE exporter,
               cExporterEDRVNE.ResponseCallback callback) {
        this.exporter = exporter;
        this.callback = callback;
    }

    @Override
    public void run() {
        String base = cExporterEDRVNE.bridgeBaseUrl(exporter);
        cExporterEDRVNE.EdrVneRebootRequest body = new cExporterEDRVNE.EdrVneRebootRequest();
        // Type code 81 is what sets this body apart from the config (91) and version (82) requests
        // sent to the same base URL.
        body.tipo    = 81;
        // This field is always 1; the task has no way to send another value.
        body.restart = 1;
        body.opName  = exporter.getOpName();

        String json = new Gson().toJson(body);

        cHttpPaymentRequest req = new cHttpPaymentRequest();
        cHttpPaymentResponse res = req.doRequest(base, "POST", json);

        // ---------- HTTP ERROR ----------
        if (res == null || res.getCode() != HttpURLConnection.HTTP_OK) {
            new Handler(Looper.getMainLooper())
                    .post(new RebootResponseErrorNotifier(this, res));
            return;
        }

        // ---------- PARSE RESPONSE ----------
        cExporterEDRVNE.EdrVneRebootResponse r;
        // A JsonParseException is caught and treated like an empty reply. Malformed JSON therefore
        // reaches the user as the reboot error, and no exception leaves run.
        try {
            r = new Gson().fromJson(res.getResponse(), cExporterEDRVNE.EdrVneRebootResponse.class);
        } catch (JsonParseException e) {
            r = null;
        }

        if (r == null) {
            new Handler(Looper.getMainLooper())
                    .post(new RebootErrorNotifier(this));
            return;
        }

        // ---------- ACK ----------
        if (r.req_status == 1) {
            cCore mod = cCore.INSTANCE;

            String msg = mod.getMasterLanguageString("VNE_REBOOTING");
            exporter.SendResponseCallback(callback, true, 0, true, msg);
            return;
        }

        // ---------- NACK ----------
        StringBuilder msg = new StringBuilder();
        cCore mod = cCore.INSTANCE;
        // VNE_ERROR comes first, joined with "\n" through LanguageAppender. The exporter's text
        // for the code in r.mess follows it.
        LanguageAppender.appendLocalized(mod, "VNE_ERROR", msg, "\n");
        msg.append(exporter.getNackMessage(r.mess));

        exporter.SendResponseCallback(
                callback,
                true,
                -1,
                false,
                msg.toString()
        );
    }
}
