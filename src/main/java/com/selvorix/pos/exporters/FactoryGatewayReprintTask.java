/*
 * Sends a reprint request for a payment through the factory gateway. run decodes the JSON stored
 * in the payment's infoExtra into a PayInfoExtra, then builds a RestfulDoReprint from the
 * gateway's terminalId, requesterId and apiKey fields, the decoded operation and references, the
 * current user code and the payment's reference number. The reply goes to a ReprintCallback that
 * holds this task.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.exporters.factoryGatewayComponents.restful.RestfulDoReprint;
import com.google.gson.Gson;

import org.json.JSONObject;

public class FactoryGatewayReprintTask implements Runnable {
    public final cExporterFACTORYGATEWAY gateway;
    public final cTicket.PaymentStructCommon payment;
    public final cExporterFACTORYGATEWAY.ResponseCallback callback;

    public FactoryGatewayReprintTask(cExporterFACTORYGATEWAY gateway, cTicket.PaymentStructCommon payment, cExporterFACTORYGATEWAY.ResponseCallback callback) {
        this.gateway = gateway;
        this.payment = payment;
        this.callback = callback;
    }

    @Override
    public void run() {
        String infoExtra = payment.infoExtra;
        Gson gson = GsonFactory.createGson();
        cExporterFACTORYGATEWAY.PayInfoExtra payInfoExtra = null;

        // A parse failure sends no request; the caller gets ok false, sequence -1 and an empty
        // message.
        try {
            // JSONObject rejects text that is not a JSON object before Gson maps the re-serialised
            // text onto PayInfoExtra.
            JSONObject jsonObj = new JSONObject(infoExtra);
            payInfoExtra = gson.fromJson(jsonObj.toString(), cExporterFACTORYGATEWAY.PayInfoExtra.class);
        } catch (Exception e) {
            e.printStackTrace();
            gateway.SendResponseCallback(callback, true, -1, false, "");
            return;
        }

        // payInfoExtra is non-null here, because every parse failure has already returned.
        RestfulDoReprint apiCall = new RestfulDoReprint(gateway.getField("terminalId").value, gateway.getField("requesterId").value, gateway.getField("apiKey").value,
                payInfoExtra.OPERATION, psCommon.INSTANCE.getMCodigoUsuario(), payment.referenceNumber, payInfoExtra.REFERENCES);

        // The callback gets this task so it can reach the gateway, the payment and the caller's
        // callback; run is called directly, on the thread running this task.
        apiCall.setRequestCallback(new ReprintCallback(this));
        apiCall.run();
    }
}
