/*
 * Voids a stored payment. It parses the payment's infoExtra JSON into PayInfoExtra, sets the
 * gateway's OPERATION to VOID, and sends a void request with a VoidPaymentTaskCallback built from
 * this task attached.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.exporters.factoryGatewayComponents.restful.RestfulDoVoid;
import com.google.gson.Gson;

import org.json.JSONObject;

public class VoidPaymentTask implements Runnable {

    public final cExporterFACTORYGATEWAY gateway;
    /**
     * payment must be non-null, because infoExtra is read outside the try. Only that string is
     * used.
     */
    public final cTicket.PaymentStructCommon payment;
    public final String operationId;
    public final double tip;
    public final cExporterFACTORYGATEWAY.ResponseCallback callback;

    public VoidPaymentTask(cExporterFACTORYGATEWAY gateway, cTicket.PaymentStructCommon payment, String operationId, double tip, cExporterFACTORYGATEWAY.ResponseCallback callback) {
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

            // If infoExtra fails to parse, no request is sent and the callback gets ok false,
            // sequence -1 and an empty message.
            try {
                // org.json parses the text and writes it back out before Gson maps it. Text that
                // org.json rejects, or that Gson cannot map onto PayInfoExtra, ends in the catch
                // below.
                JSONObject jsonObj = new JSONObject(infoExtra);
                payInfoExtra = gson.fromJson(jsonObj.toString(), cExporterFACTORYGATEWAY.PayInfoExtra.class);
            } catch (Exception e) {
                e.printStackTrace();
                gateway.SendResponseCallback(callback, true, -1, false, "");
                return;
            }

            // This is set on the gateway object itself before the request is built, so the value
            // persists after run ends even if the request fails.
            gateway.OPERATION = "VOID";

            // Credentials come from gateway fields and the user from gateway.userid. The operation
            // id and tip come from this task, and operation type, references, currency, payment
            // method, gratuity and cashback come from the parsed JSON.
            RestfulDoVoid apiCall = new RestfulDoVoid(gateway.getField("terminalId").value, gateway.getField("requesterId").value, gateway.getField("apiKey").value,
                    payInfoExtra.OPERATION, gateway.userid, operationId, payInfoExtra.REFERENCES, payInfoExtra.CURRENCY,
                    payInfoExtra.PAYMENTMETHOD, tip, payInfoExtra.GRATUITY, payInfoExtra.CASHBACK);

            apiCall.setRequestCallback(new VoidPaymentTaskCallback(this));
            apiCall.run();
    }
}
