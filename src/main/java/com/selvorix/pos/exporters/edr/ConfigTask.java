/*
 * Sends the bridge a configuration request and turns the outcome into a single
 * SendResponseCallback call. run POSTs a JSON body holding a type code and the operator name to
 * the bridge base URL. It then posts a notifier to the main looper in two cases: when there is no
 * response or a non-200 status, and when the reply parses to null. An acknowledged or rejected
 * reply is reported directly on the thread running the task, with code 0 and true for an
 * acknowledgement or -1 and false for a rejection.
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

public class ConfigTask implements Runnable {
    public final cExporterEDRVNE exporter;
    public final cExporterEDRVNE.ResponseCallback callback;

    public ConfigTask(cExporterEDRVNE exporter,
               cExporterEDRVNE.ResponseCallback callback) {
        this.exporter = exporter;
        this.callback = callback;
    }

    @Override
    public void run() {
        String base = cExporterEDRVNE.bridgeBaseUrl(exporter);
        cExporterEDRVNE.EdrVneConfigRequest body = new cExporterEDRVNE.EdrVneConfigRequest();
        // Type code 91 is what sets this body apart from the reboot (81) and version (82) requests
        // sent to the same base URL.
        body.tipo   = 91;
        body.opName = exporter.getOpName();

        String json = new Gson().toJson(body);

        cHttpPaymentRequest req = new cHttpPaymentRequest();
        cHttpPaymentResponse res = req.doRequest(base, "POST", json);

        // ---------- HTTP ERROR ----------
        if (res == null || res.getCode() != HttpURLConnection.HTTP_OK) {
            new Handler(Looper.getMainLooper())
                    .post(new ConfigResponseErrorNotifier(this, res));
            return;
        }

        // ---------- PARSE RESPONSE ----------
        cExporterEDRVNE.EdrVneConfigResponse r =
                new Gson().fromJson(res.getResponse(), cExporterEDRVNE.EdrVneConfigResponse.class);

        if (r == null) {
            new Handler(Looper.getMainLooper())
                    .post(new ConfigErrorNotifier(this));
            return;
        }

        // ---------- ACK ----------
        if (r.req_status == 1) {
            cCore mod = cCore.INSTANCE;

            String msg = mod.getMasterLanguageString("VNE_CONFIG_SUCCESS");
            exporter.SendResponseCallback(callback, true, 0, true, msg);
            return;
        }

        // ---------- NACK ----------
        StringBuilder msg = new StringBuilder();
        cCore mod = cCore.INSTANCE;
        // The message starts with the VNE_ERROR entry, added through LanguageAppender with "\n" as
        // the separator. The exporter's wording for the code in r.mess comes after it.
        LanguageAppender.appendLocalized(mod, "VNE_ERROR", msg, "\n");
        msg.append(exporter.getNackMessage(r.mess));

        exporter.SendResponseCallback(callback, true, -1, false, msg.toString());
    }
}
