/*
 * Starts a card sale once the Ingenico payment service is bound. onServiceConnected fills a
 * PaymentRequest with the owning exporter's payment app, the amount in euros and an optional other
 * amount carried as JSON other data. It hands the request to the service with a
 * SalePaymentServiceCallback that holds this object. Binding or remote-call failures reach the
 * caller as result -1 with the I2_PAYMENT_GATEWAY_NOT_FOUND text.
 */
package com.selvorix.pos.exporters;

import android.os.RemoteException;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.ingenicoComponents.IngenicoCallbacks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnolix.emea.iberia.ingenicopaymentservice.IIngenicoPaymentService;
import com.alnolix.emea.iberia.ingenicopaymentservice.PaymentRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Ingenico2SalePaymentCallback implements IngenicoCallbacks.IIngenicoCallback {

    public final cExporterINGENICO2 ingenico;

    public final BigDecimal amount;
    public final BigDecimal oAmount;
    public final cExporterINGENICO2.ResponseCallback callback;

    public Ingenico2SalePaymentCallback(cExporterINGENICO2 ingenico, BigDecimal amount, BigDecimal oAmount, cExporterINGENICO2.ResponseCallback callback) {
        this.ingenico = ingenico;
        this.amount = amount;
        this.oAmount = oAmount;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(IIngenicoPaymentService ingenicoPaymentService) {
        try {
            // Build the payment request
            PaymentRequest paymentRequest = new PaymentRequest();
            paymentRequest.setPaymentApp(ingenico.getPaymentApp());
            // longValue drops any fractional part, so the caller must pass whole cents, for
            // example 999 for 9.99.
            paymentRequest.setAmount(amount.longValue()); // in cents
            paymentRequest.setCurrencyCode("EUR");
            cExporterINGENICO2.JsonOtherData oData = new cExporterINGENICO2.JsonOtherData();
            // otherAmount is set only when the truncated value is non-zero. The pattern "0"
            // formats it as a whole number rounded half-even, for example 120 as "120".
            if (oAmount.longValue()!=0) {
                DecimalFormat f = new DecimalFormat("0");
                oData.otherAmount = f.format(oAmount);
            }
            // Optional extra data to be run with transaction
            Gson gson = new GsonBuilder().create();
            // The JSON other data is sent even when otherAmount was not set.
            paymentRequest.setOtherData(gson.toJson(oData, cExporterINGENICO2.JsonOtherData.class));

            // Start the payment
            ingenicoPaymentService.payment(paymentRequest, new SalePaymentServiceCallback(this));
        } catch (RemoteException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                e.getMessage();
            String msgError = cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND");
            // Failing to call the remote service ends the sale here with the gateway-not-found
            // message.
            ingenico.SendResponseCallback(callback, true, -1, false, msgError);
            return;
        }
    }

    /**
     * No action on disconnect; any result of a started sale arrives through
     * SalePaymentServiceCallback.
     */
    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void onError() {
        // Same failure report as a RemoteException, so the caller cannot tell the two cases apart.
        String msgError = cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND");
        ingenico.SendResponseCallback(callback, true, -1, false, msgError);
        return;

    }
}
