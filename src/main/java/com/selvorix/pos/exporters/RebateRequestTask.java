/*
 * Builds and broadcasts a void (rebate) request to the external payment app, and is meant to run
 * on a worker thread. A missing currency, or any currency other than MXN or USD, is reported as an
 * error with code -1 through the string callback, and nothing is sent. Otherwise it serialises an
 * AuthorizationRequest keyed by the order id, adding the card and payer tokens read from the
 * original payment's infoExtra JSON. The reply is not handled here: a RebateResultCallback is
 * registered before the broadcast so the payment app's answer is routed to it.
 */
package com.selvorix.pos.exporters;

import android.content.Intent;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.common.psCommon;
import com.selvorix.pos.assist.GsonFactory;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;
import com.google.gson.Gson;

public class RebateRequestTask implements Runnable {

    /**
     * Gateway that supplies the configured currency and the main-thread error delivery, and owns
     * the shared OPERATION field.
     */
    final cExporterCOMERCIALANE outer;
    final cExporterCOMERCIALANE.ResponseCallback callback;
    final String orderId;
    final double amount;
    final cTicket.PaymentStructCommon paymentStruct;

    public RebateRequestTask(final cExporterCOMERCIALANE paymentGateway, final cExporterCOMERCIALANE.ResponseCallback callback, final String orderId, final double amount, final cTicket.PaymentStructCommon paymentStruct) {
        this.outer = paymentGateway;
        this.callback = callback;
        this.orderId = orderId;
        this.amount = amount;
        this.paymentStruct = paymentStruct;
    }

    @Override
    public void run() {

        String currencyCode = outer.GetCurrencyCode();
        if (!pBasics.isNotNullAndEmpty(currencyCode)) {
            cCore myCore = cCore.INSTANCE;
            String errorMsg = myCore.getMasterLanguageString("PAYMENT_CURRENCY_NOT_DEFINED");
            outer.SendResponseCallback(callback, true, -1, false, errorMsg);
            return;
        }

        if (!pBasics.isEquals("MXN", currencyCode) && !pBasics.isEquals("USD", currencyCode)) {
            cCore myCore = cCore.INSTANCE;
            String errorMsg = myCore.getMasterLanguageString("PAYMENT_CURRENCY_NOT_COMPATIBLE");
            outer.SendResponseCallback(callback, true, -1, false, errorMsg);
            return;
        }

        cExporterCOMERCIALANE.AuthorizationRequest payment = new cExporterCOMERCIALANE.AuthorizationRequest();
        // The order id is used as both the transaction id and the reference number.
        payment.identificationData.transactionId = payment.identificationData.referenceNumber = orderId;
        payment.paymentInformation.currency = currencyCode;
        payment.paymentInformation.amount = amount;


        Gson gson = GsonFactory.createPrettyGson();
        String data = paymentStruct.infoExtra;
        cExporterCOMERCIALANE.ComerciaInfoExtra comerciaInfo = null;
        // infoExtra holds the ComerciaInfoExtra JSON that ProcessResponse stored for the original
        // payment; a null infoExtra leaves both tokens unset in the request.
        if (data != null) comerciaInfo = gson.fromJson(data, cExporterCOMERCIALANE.ComerciaInfoExtra.class);
        if(comerciaInfo != null) {
            payment.paymentInformation.cardReference = comerciaInfo.cardReference;
            payment.paymentInformation.payerReference = comerciaInfo.payerReference;
        }

        String jsonString = gson.toJson(payment, cExporterCOMERCIALANE.AuthorizationRequest.class);

        Intent intent = new Intent("com.comercia.pcl.api.v1.action.REBATE_REQUEST");
        intent.putExtra("com.comercia.pcl.api.v1.extra.data.JSON_REQUEST", jsonString);

        // The result handler is registered before sendBroadcast, so it is already in place when
        // the payment app answers.
        cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(
                new RebateResultCallback(RebateRequestTask.this)
        );
        psCommon myCommon = psCommon.INSTANCE;
        myCommon.getContextMain().sendBroadcast(intent);
        // Set only after the broadcast; ProcessResponse copies OPERATION into infoExtra, and
        // "VOID" contains none of the substrings it tests, so onlyAuth ends up false.
        outer.OPERATION = "VOID";
    }
}
