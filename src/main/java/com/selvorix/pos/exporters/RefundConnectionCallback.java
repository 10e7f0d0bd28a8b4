/*
 * Builds a refund request for the integrator service once the binding connects; the exporter's
 * void path uses it. refundPayment creates it with the amount in cents, the original payment
 * record and a zero extra amount. onServiceConnected reads the original transaction number from
 * that record and sends the request with a RefundIntegratorServiceCallback that holds this object.
 * Connection errors and remote failures are answered on the same ResponseCallback with approval
 * false and a gateway-not-found message.
 */
package com.selvorix.pos.exporters;

import android.os.RemoteException;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.exporters.ingenicoComponents.IngenicoIntegratorCallbacks;
import com.google.gson.GsonBuilder;
import com.alnolix.emea.iberia.ingenicointegratorservice.IIngenicoIntegratorService;
import com.alnolix.emea.iberia.ingenicointegratorservice.RefundRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class RefundConnectionCallback implements IngenicoIntegratorCallbacks.IIngenicoIntegratorCallback {
    private final BigDecimal amount;
    /**
     * Protected so that the refund service callback can reach the caller's callback and the
     * exporter.
     */
    protected final cExporterINGENICOIntegrator.ResponseCallback callback;
    private final BigDecimal otherAmount;
    protected final cExporterINGENICOIntegrator integrator;
    /**
     * Original payment record; its infoExtra JSON supplies the transaction number to refund.
     */
    private final cTicket.PaymentStructCommon payment;

    public RefundConnectionCallback(cExporterINGENICOIntegrator thisExporter, BigDecimal bD1, cTicket.PaymentStructCommon payment, BigDecimal bD2, cExporterINGENICOIntegrator.ResponseCallback callback) {
        integrator = thisExporter;
        amount = bD1;
        otherAmount = bD2;
        this.callback = callback;
        this.payment = payment;
    }

    @Override
    public void onServiceConnected(IIngenicoIntegratorService iIngenicoIntegratorService) {
        try {
            RefundRequest refundRequest = new RefundRequest();
            refundRequest.setPaymentApp(cExporterINGENICOIntegrator.getPaymentApp(integrator));
            // Amount in cents truncated to a long, so 750.00 is sent as 750.
            refundRequest.setAmount(amount.longValue());
            // GetRefundId returns "" when the payment is null or its infoExtra does not parse. In
            // that case the request is still sent, with an empty transaction number.
            refundRequest.setTransactionNumber(integrator.GetRefundId(this.payment));
            refundRequest.setCurrencyCode("EUR");
            cExporterINGENICOIntegrator.JsonOtherData jsonOtherData = new cExporterINGENICOIntegrator.JsonOtherData();
            // refundPayment always passes zero here, so on that path otherAmount keeps its default
            // "0".
            if (otherAmount.longValue() != 0L) {
                jsonOtherData.otherAmount = new DecimalFormat("0").format(otherAmount);
            }
            String jsonString = new GsonBuilder().create().toJson(jsonOtherData, cExporterINGENICOIntegrator.JsonOtherData.class);
            refundRequest.setOtherData(jsonString);

            iIngenicoIntegratorService.refund(refundRequest, new RefundIntegratorServiceCallback(this));
        } catch (RemoteException e) {
            if (psCommon.INSTANCE.isExtendedLog()) {
                e.getMessage();
            }
            // A remote failure while sending reports approval false with the gateway-not-found
            // text, the same as onError.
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
