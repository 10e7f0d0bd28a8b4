/*
 * Runs a refund once the Ingenico payment service is bound. onServiceConnected builds a
 * RefundRequest from the owning exporter's payment app, a transaction number derived from the
 * original payment, the amount and an optional other amount serialised as JSON. It then starts the
 * refund with a RefundServiceCallback that holds this object. A RemoteException or an onError
 * report sends the caller the I2_PAYMENT_GATEWAY_NOT_FOUND message with result -1.
 */
package com.selvorix.pos.exporters;

import android.os.RemoteException;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.selvorix.pos.exporters.ingenicoComponents.IngenicoCallbacks;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.alnolix.emea.iberia.ingenicopaymentservice.IIngenicoPaymentService;
import com.alnolix.emea.iberia.ingenicopaymentservice.RefundRequest;

import java.math.BigDecimal;
import java.text.DecimalFormat;

public class Ingenico2RefundCallback implements IngenicoCallbacks.IIngenicoCallback {

    public final cExporterINGENICO2 ingenico;

    public final BigDecimal amount;
    public final cTicket.PaymentStructCommon common;
    public final BigDecimal oAmount;
    public final cExporterINGENICO2.ResponseCallback callback;

    public Ingenico2RefundCallback(cExporterINGENICO2 ingenico, BigDecimal amount, cTicket.PaymentStructCommon common, BigDecimal oAmount, cExporterINGENICO2.ResponseCallback callback) {
        this.ingenico = ingenico;
        this.amount = amount;
        this.common = common;
        this.oAmount = oAmount;
        this.callback = callback;
    }

    @Override
    public void onServiceConnected(IIngenicoPaymentService ingenicoPaymentService) {
        try {
            // Build the refund request
            RefundRequest refundRequest = new RefundRequest();
            refundRequest.setPaymentApp(ingenico.getPaymentApp());
            // longValue truncates any fraction, so 1250.7 is sent as 1250.
            refundRequest.setAmount(amount.longValue()); // in cents
            // The exporter derives the refund's transaction number from the original payment's
            // data.
            refundRequest.setTransactionNumber(ingenico.GetRefundId(common));
            refundRequest.setCurrencyCode("EUR");
            cExporterINGENICO2.JsonOtherData oData = new cExporterINGENICO2.JsonOtherData();
            // The check uses the truncated value, so 0.6 counts as no other amount.
            // DecimalFormat("0") prints without decimals and rounds half-even, so 250 becomes
            // "250" and 2.5 becomes "2".
            if (oAmount.longValue()!=0) {
                DecimalFormat f = new DecimalFormat("0");
                oData.otherAmount = f.format(oAmount);
            }
            // Optional extra data to be run with transaction
            Gson gson = new GsonBuilder().create();
            refundRequest.setOtherData(gson.toJson(oData, cExporterINGENICO2.JsonOtherData.class));

            // Start the refund
            ingenicoPaymentService.refund(refundRequest, new RefundServiceCallback(this));
        } catch (RemoteException e) {
            if (psCommon.INSTANCE.isExtendedLog())
                e.getMessage();
            String msgError = cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND");
            // The caller sees the same failure whether the remote call threw or the service
            // reported an error.
            ingenico.SendResponseCallback(callback, true, -1, false, msgError);
            return;
        }
    }

    /**
     * A disconnect after the request is sent leaves the outcome to RefundServiceCallback and
     * reports nothing here.
     */
    @Override
    public void onServiceDisconnected() {

    }

    @Override
    public void onError() {
        // Raised when the service cannot be reached; no request was sent.
        String msgError = cCore.INSTANCE.getMasterLanguageString("I2_PAYMENT_GATEWAY_NOT_FOUND");
        ingenico.SendResponseCallback(callback, true, -1, false, msgError);
        return;

    }
}
