/*
 * Queries the bridge for its version and reports the outcome through one SendResponseCallback
 * call. run POSTs a JSON body with a type code and the operator name. It posts a notifier to the
 * main looper in two cases: on no response or a non-200 status, and when the reply parses to null.
 * Success (req_status 1) is reported directly with code 0 and true, and its message includes the
 * returned version. A rejection is reported directly with code -1 and false.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.LanguageAppender;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.vneComponents.cHttpPaymentResponse;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

public class VersionTask implements Runnable {
    public final cExporterEDRVNE exporter;
    public final cExporterEDRVNE.ResponseCallback callback;

    public VersionTask(cExporterEDRVNE exporter,
                cExporterEDRVNE.ResponseCallback callback) {
        this.exporter = exporter;
        this.callback = callback;
    }

    @Override
    public void run() {
        String base = cExporterEDRVNE.bridgeBaseUrl(exporter);
        cExporterEDRVNE.EdrVneVersionRequest body = new cExporterEDRVNE.EdrVneVersionRequest();
        // Type code 82 is what sets this body apart from the config (91) and reboot (81) requests
        // sent to the same base URL.
        body.tipo   = 82;
        body.opName = exporter.getOpName();

        String json = new Gson().toJson(body);

        cHttpPaymentRequest req = new cHttpPaymentRequest();
        cHttpPaymentResponse res = req.doRequest(base, "POST", json);

        // ---------- HTTP ERROR ----------
        if (res == null || res.getCode() != HttpURLConnection.HTTP_OK) {
            new Handler(Looper.getMainLooper())
                    .post(new VneErrorNotifier(this, res));
            return;
        }

        // ---------- PARSE RESPONSE ----------
        cExporterEDRVNE.EdrVneVersionResponse r =
                new Gson().fromJson(res.getResponse(), cExporterEDRVNE.EdrVneVersionResponse.class);

        if (r == null) {
            new Handler(Looper.getMainLooper())
                    .post(new ReadStatusErrorNotifier(this));
            return;
        }

        // Only req_status 1 is success; any other value goes to the rejection path.
        if (r.req_status == 1) {
            // SUCCESS
            cCore mod = cCore.INSTANCE;
            // For example, version 2.1 gives the VNE_LOCATED text, a newline, then the VNE_VERSION
            // text, a space and 2.1. A null version is written as "null".
            String okMessage =
                    mod.getMasterLanguageString("VNE_LOCATED") + "\n" +
                            mod.getMasterLanguageString("VNE_VERSION") + " " + r.version;

            exporter.SendResponseCallback(callback, true, 0, true, okMessage);
            return;
        }

        // ---------- NACK ----------
        StringBuilder msg = new StringBuilder();
        cCore mod = cCore.INSTANCE;
        // VNE_ERROR comes first, joined with "\n" through LanguageAppender. The exporter's wording
        // for the code in r.mess follows it.
        LanguageAppender.appendLocalized(mod, "VNE_ERROR", msg, "\n");
        msg.append(exporter.getNackMessage(r.mess));

        exporter.SendResponseCallback(callback, true, -1, false, msg.toString());
    }
}
