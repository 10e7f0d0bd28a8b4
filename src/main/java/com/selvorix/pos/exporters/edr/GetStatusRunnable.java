/*
 * Queries the payment device's getStatus endpoint on whichever thread runs it, and turns the
 * outcome into one call on the caller's callback. A 200 reply whose JSON parses to a status object
 * produces a success result carrying a localized message that ends with the reported state. A
 * parsed body of null posts StatusErrorRunnable to the main looper. A null response or a non-200
 * code posts VneErrorRunnable to the main looper. Both of those runnables read the exporter and
 * callback back from this object.
 */
package com.selvorix.pos.exporters.edr;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentRequest;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentResponse;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cPayCompleteClasses;
import com.google.gson.Gson;

import java.net.HttpURLConnection;

public class GetStatusRunnable implements Runnable {

    /**
     * These fields are package-visible because StatusErrorRunnable and VneErrorRunnable read
     * exporter and callback from this object.
     */
    final cExporterEDRPAYCOMPLETE exporter;
    final cExporterEDRPAYCOMPLETE.ResponseCallback callback;

    public GetStatusRunnable(cExporterEDRPAYCOMPLETE exporter, cExporterEDRPAYCOMPLETE.ResponseCallback callback) {
        this.exporter = exporter;
        this.callback = callback;
    }

    @Override
    public void run() {
        // --- 1. CONSTRUIR URL ---
        String url = cExporterEDRPAYCOMPLETE.getBaseUrl(exporter) + "getStatus";

        // --- 2. HACER LA PETICIÓN ---
        cHttpPaymentRequest httpRequest = new cHttpPaymentRequest();
        cHttpPaymentResponse response = httpRequest.doRequest(url, "GET", null);

        // --- 3. PROCESAR RESPUESTA ---
        if (response != null && response.getCode() == HttpURLConnection.HTTP_OK) {
            // Éxito
            String jsonResponse = response.getResponse();
            Gson gson = new Gson();

            // Parsear JSON a objeto PayCompleteStatus
            cPayCompleteClasses.PayCompleteStatus status = gson.fromJson(jsonResponse, cPayCompleteClasses.PayCompleteStatus.class);

            // Gson returns null for an empty body, and that case reports the status error instead
            // of a success.
            if (status != null) {

                cCore core = cCore.INSTANCE;
                String message = core.getMasterLanguageString("VNE_LOCATED") + "\n" + core.getMasterLanguageString("EDR_PAYCOMPLETE_STATUS") + " " + status.state;
                // Respuesta exitosa con el estado recuperado
                exporter.SendResponseCallback(callback, true, 0, true, message);

            } else {
                // Error: La respuesta vino vacía o sin estado válido
                new Handler(Looper.getMainLooper()).post(new StatusErrorRunnable(this));
            }
        } else {
            // Error: Conexión fallida o código de error HTTP
            new Handler(Looper.getMainLooper()).post(new VneErrorRunnable(this, response));
        }
    }
}
