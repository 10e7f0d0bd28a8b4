/*
 * Starts a sale by checking that a currency code is defined, then building an authorization
 * request keyed by the order id. The request is serialized with Gson and broadcast as an Intent. A
 * PaymentResultCallback is registered before the broadcast to receive the reply, and the order id
 * and "SALE" are recorded in outer's fields. If no currency is defined, the callback gets a
 * failure and nothing is sent.
 */
package com.selvorix.pos.exporters;

import android.content.Intent;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.commons.persistence.cCore;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PaymentRequestTask implements Runnable {

    final cExporterCOMERCIALANE outer;
    final double amount;
    final Double tip;
    final cExporterCOMERCIALANE.ResponseCallback callback;
    final String orderId;

    public PaymentRequestTask(final cExporterCOMERCIALANE paymentGateway, final double amount, final Double tip, final cExporterCOMERCIALANE.ResponseCallback callback, final String orderId) {
        this.outer = paymentGateway;
        this.amount = amount;
        this.tip = tip;
        this.callback = callback;
        this.orderId = orderId;
    }

    @Override
    public void run() {

        int propina=0;

        // Casting truncates toward zero, so a tip of 2.75 gives 2.
        if (tip!=null) propina = (int) (tip.doubleValue());

        String currencyCode = outer.GetCurrencyCode();
        // If pBasics.isNotNullAndEmpty rejects the code, run returns before any request is built
        // or any handler is registered.
        if (!pBasics.isNotNullAndEmpty(currencyCode)) {
            cCore myCore = cCore.INSTANCE;
            String errorMsg = myCore.getMasterLanguageString("PAYMENT_CURRENCY_NOT_DEFINED");
            outer.SendResponseCallback(callback, true, -1, false, errorMsg);
            return;
        }

        cExporterCOMERCIALANE.AuthorizationRequest payment = new cExporterCOMERCIALANE.AuthorizationRequest();
        // The order id serves as both the transaction id and the reference number, the same values
        // PaymentResultCallback later passes to sendComplete_internal.
        payment.identificationData.transactionId = orderId;
        payment.identificationData.referenceNumber = orderId;
        outer.LAST_ORDER_ID = orderId;

        payment.paymentInformation.currency = currencyCode;
        payment.paymentInformation.amount = amount;

        // A null or zero tip leaves the request's tip at its default, so only a non-zero tip is
        // sent.
        if (tip!=null) {
            if (tip.doubleValue()!=0) {
                payment.paymentInformation.tip = tip;
            }
        }

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String jsonString = gson.toJson(payment, cExporterCOMERCIALANE.AuthorizationRequest.class);

        Intent intent = new Intent("com.comercia.pcl.api.v1.action.AUTHORISATION_REQUEST");
        intent.putExtra("com.comercia.pcl.api.v1.extra.data.JSON_REQUEST", jsonString);

        cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(
                new PaymentResultCallback(PaymentRequestTask.this)
        );

        psCommon myCommon = psCommon.INSTANCE;
        myCommon.getContextMain().sendBroadcast(intent);
        outer.OPERATION = "SALE";
    }
}
