/*
 * Voids an earlier payment. It reads the payment details stored as JSON in infoExtra, marks the
 * gateway's OPERATION as VOID, and sends a void request whose outcome SaleVoidCallback reports.
 * Stored operation type, references, currency, payment method, gratuity and cashback are reused,
 * while the operation id and tip come from the caller.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.exporters.factoryGatewayComponents.restful.RestfulDoVoid;
import com.google.gson.Gson;

import org.json.JSONObject;

public class SaleVoidTask implements Runnable {
    public final cExporterFACTORYGATEWAY gateway;
    public final cTicket.PaymentStructCommon payment;
    public final String operationId;
    public final double tip;
    public final cExporterFACTORYGATEWAY.ResponseCallback callback;

    public SaleVoidTask(cExporterFACTORYGATEWAY gateway, cTicket.PaymentStructCommon payment, String operationId, double tip, cExporterFACTORYGATEWAY.ResponseCallback callback) {
        this.gateway = gateway;
        this.payment = payment;
        this.operationId = operationId;
        this.tip = tip;
        this.callback = callback;
    }

    @Override
    public void run() {
        String infoExtra = payment.infoExtra;
        Gson gson = GsonFactory.createGson();
        cExporterFACTORYGATEWAY.PayInfoExtra payInfoExtra = null;

        // A null or malformed infoExtra sends no request; the caller gets ok false, sequence -1 and
        // an empty message.
        try {
            // The text is parsed by org.json and serialized again before Gson maps it onto
            // PayInfoExtra, so a rejection by either parser ends in the catch.
            JSONObject jsonObj = new JSONObject(infoExtra);
            payInfoExtra = gson.fromJson(jsonObj.toString(), cExporterFACTORYGATEWAY.PayInfoExtra.class);
        } catch (Exception e) {
            e.printStackTrace();
            gateway.SendResponseCallback(callback, true, -1, false, "");
            return;
        }

        // OPERATION is a field on the shared gateway, so it stays VOID after this task returns,
        // whatever the request's outcome.
        gateway.OPERATION = "VOID";

        // The tip comes from the task and not from the stored JSON, so a tip of 2.5 is sent as 2.5
        // whatever the original payment held.
        RestfulDoVoid apiCall = new RestfulDoVoid(gateway.getField("terminalId").value, gateway.getField("requesterId").value, gateway.getField("apiKey").value,
                payInfoExtra.OPERATION, gateway.userid, operationId, payInfoExtra.REFERENCES, payInfoExtra.CURRENCY,
                payInfoExtra.PAYMENTMETHOD, tip, payInfoExtra.GRATUITY, payInfoExtra.CASHBACK);

        apiCall.setRequestCallback(new SaleVoidCallback(this));
        apiCall.run();
    }
}
