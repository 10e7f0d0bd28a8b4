/*
 * Builds a sale request for the integrator service once the service binding reports it is
 * connected, and sends any failure back to the exporter's response callback. The exporter creates
 * it with the sale amount and the extra amount already in cents and passes it to
 * IngenicoIntegratorCallbacks.initConnection. The binding then calls onServiceConnected or
 * onError. On connection the request goes out with a PaymentServiceCallback that holds this
 * object, so the final result reaches the same ResponseCallback through the shared integrator.
 */
package com.selvorix.pos.exporters;

import android.os.RemoteException;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.ingenicoComponents.IngenicoIntegratorCallbacks;
import com.google.gson.GsonBuilder;
import com.alnolix.emea.iberia.ingenicointegratorservice.IIngenicoIntegratorService;
import com.alnolix.emea.iberia.ingenicointegratorservice.PaymentRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class PaymentConnectionCallback implements IngenicoIntegratorCallbacks.IIngenicoIntegratorCallback {
    /**
     * Sale amount in cents; longValue drops any fraction, so 1234.00 is sent as 1234.
     */
    private final BigDecimal amount;
    /**
     * Protected so that PaymentServiceCallback can reach the caller's callback and the exporter
     * when the result arrives.
     */
    protected final cExporterINGENICOIntegrator.ResponseCallback callback;
    protected final cExporterINGENICOIntegrator integrator;
    /**
     * Extra amount in cents; it is sent only inside the JSON other-data string, never as the
     * request amount.
     */
    private final BigDecimal otherAmount;

    public PaymentConnectionCallback(cExporterINGENICOIntegrator thisExporter, BigDecimal bD1, BigDecimal bD2, cExporterINGENICOIntegrator.ResponseCallback callback) {
        integrator = thisExporter;
        amount = bD1;
        otherAmount = bD2;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(IIngenicoIntegratorService iIngenicoIntegratorService) {
        try {
            PaymentRequest paymentRequest = new PaymentRequest();
            paymentRequest.setPaymentApp(cExporterINGENICOIntegrator.getPaymentApp(integrator));
            paymentRequest.setAmount(amount.longValue());
            paymentRequest.setCurrencyCode("EUR");
            cExporterINGENICOIntegrator.JsonOtherData jsonOtherData = new cExporterINGENICOIntegrator.JsonOtherData();
            // A zero extra amount keeps the default "0". Otherwise DecimalFormat("0") writes it as
            // a whole number, so 250.00 becomes "250".
            if (otherAmount.longValue() != 0L) {
                jsonOtherData.otherAmount = new DecimalFormat("0").format(otherAmount);
            }
            String jsonString = new GsonBuilder().create().toJson(jsonOtherData, cExporterINGENICOIntegrator.JsonOtherData.class);
            paymentRequest.setOtherData(jsonString);

            iIngenicoIntegratorService.payment(paymentRequest, new PaymentServiceCallback(this));
        } catch (RemoteException e) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                e.getMessage();
            }
            // A remote failure while sending is reported with approval false and the
            // gateway-not-found text, the same as onError.
            integrator.SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND"));
        }
    }

    @Override
    public void onServiceDisconnected() {
    }

    @Override
    public void onError() {
        integrator.SendResponseCallback(callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND"));
    }
}
