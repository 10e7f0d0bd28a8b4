/*
 * Builds and sends a sale request once the external device link reports which terminal to use. On
 * success the result is the terminal's POI id. A new thread then rounds the amounts, records the
 * operation on the exporter, builds a nested PaymentRequest and passes it as JSON to the link's
 * doSale, with a SaleResultCallback that forwards the terminal's answer to the given
 * ResponseCallback. On failure the link session is warmed up and cleared, and the caller's
 * callback gets code -10 with no data.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.google.gson.Gson;

import java.util.Date;
import java.util.UUID;

public class SaleRequestCallback implements cExporterPaymentSkeleton.IExternalDeviceOperationResult {
    public final cExporterADYENNYC1 outer;
    public final double amount;
    public final double tip;
    public final String reference;
    public final cExporterADYENNYC1.ResponseCallback callback;

    public SaleRequestCallback(final cExporterADYENNYC1 outer, final double amount, final double tip, final String reference, final cExporterADYENNYC1.ResponseCallback callback) {
        this.outer = outer;
        this.amount = amount;
        this.tip = tip;
        this.reference = reference;
        this.callback = callback;
    }

    @Override
    public void result(boolean isSuccess, Object result) {
        if (isSuccess) {
            // The request is built and sent on a new thread, so result returns before doSale is
            // called.
            Thread trd = new Thread(() -> {
                double roundedAmount = pBasics.roundd(amount, 2);
                double roundedTip = pBasics.roundd(tip, 2);
                // OPERATION, OPERATION_REF and OPERATION_REVERSAL_REF are fields on the shared
                // exporter, so each sale overwrites what the previous operation left; a sale also
                // clears the reversal reference.
                outer.OPERATION = "SALE";
                outer.OPERATION_REF = reference;
                outer.OPERATION_REVERSAL_REF = null;
                // Service id: at most the last 10 hex digits of the current time
                String operationTimeHex = Long.toHexString((new Date()).getTime());
                // Epoch milliseconds currently take 11 hex digits, so a value printing as
                // 18f3a2b4c5d is cut to 8f3a2b4c5d; a shorter string is kept whole.
                if (operationTimeHex.length() > 10)
                    operationTimeHex = operationTimeHex.substring(operationTimeHex.length() - 10);
                String transactionID = UUID.randomUUID().toString();
                outer.lastTransactionId = transactionID;
                cExporterADYENNYC1.PaymentRequest pRequest = new cExporterADYENNYC1.PaymentRequest();
                pRequest.SaleToPOIRequest = new cExporterADYENNYC1.AdyenSaleToPOIRequest();
                pRequest.SaleToPOIRequest.MessageHeader = new cExporterADYENNYC1.AdyenSaleToPOIRequest.AdyenMessageHeader();
                pRequest.SaleToPOIRequest.MessageHeader.MessageCategory = "Payment";
                pRequest.SaleToPOIRequest.MessageHeader.MessageClass = "Service";
                pRequest.SaleToPOIRequest.MessageHeader.ServiceID = operationTimeHex;
                pRequest.SaleToPOIRequest.MessageHeader.SaleID = fpConfigData.getTerminal();
                // The link's result is cast to String here, so a success must carry the terminal
                // id as a string.
                pRequest.SaleToPOIRequest.MessageHeader.POIID = (String) result;
                pRequest.SaleToPOIRequest.PaymentRequest = new cExporterADYENNYC1.AdyenSaleToPOIRequest.AdyenPaymentRequest();
                pRequest.SaleToPOIRequest.PaymentRequest.SaleData = new cExporterADYENNYC1.AdyenSaleToPOIRequest.AdyenSaleData();
                pRequest.SaleToPOIRequest.PaymentRequest.SaleData.SaleTransactionID = new cExporterADYENNYC1.AdyenSaleToPOIRequest.AdyenSaleDataTransactionID();
                pRequest.SaleToPOIRequest.PaymentRequest.SaleData.SaleTransactionID.TransactionID = transactionID;
                pRequest.SaleToPOIRequest.PaymentRequest.SaleData.SaleTransactionID.TimeStamp = pBasics.getRFC3339FromDateTime(new Date());
                pRequest.SaleToPOIRequest.PaymentRequest.PaymentTransaction = new cExporterADYENNYC1.AdyenSaleToPOIRequest.AdyenPaymentTransaction();
                pRequest.SaleToPOIRequest.PaymentRequest.PaymentTransaction.AmountsReq = new cExporterADYENNYC1.AdyenSaleToPOIRequest.AdyenAmountsReq();
                pRequest.SaleToPOIRequest.PaymentRequest.PaymentTransaction.AmountsReq.Currency = outer.getCurrencyIso(outer.mCurrency);
                pRequest.SaleToPOIRequest.PaymentRequest.PaymentTransaction.AmountsReq.RequestedAmount = roundedAmount;
                // TipAmount is set only for a nonzero rounded tip; a tip that rounds to zero
                // leaves the field untouched.
                if (roundedTip != 0) {
                    pRequest.SaleToPOIRequest.PaymentRequest.PaymentTransaction.AmountsReq.TipAmount = roundedTip;
                }
                if (cExporterPaymentSkeleton.mExternalDeviceLink != null) {
                    // The request goes out only when a device link is registered, serialized with
                    // a plain Gson instance. SaleResultCallback receives this object so it can
                    // reach the exporter when the answer arrives.
                    cExporterPaymentSkeleton.mExternalDeviceLink.doSale(outer.mContext, outer.getKind(), cCloudCommon.getSelectedStore(), outer.getPOI(), outer.getPOIData(), (new Gson()).toJson(pRequest), outer.mResultLauncher, new SaleResultCallback(this, callback));
                }

            });
            trd.start();
        }
        else {
            cExporterPaymentSkeleton.mExternalDeviceLink.warmUpAndClearSession(outer.mContext);
            outer.SendResponseCallback(callback, true, -10, false, null);
        }
    }
};
