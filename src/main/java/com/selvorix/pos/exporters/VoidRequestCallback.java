/*
 * Builds and sends a reversal of an earlier card payment once the external device link reports the
 * terminal's POI id. On success a new thread marks the exporter's operation as VOID and builds a
 * PaymentRequest whose ReversalRequest points at the original transaction. It then passes the
 * request as JSON to the link's doVoid, with a VoidResultCallback to take the answer. On failure
 * the link session is warmed up and cleared, and the callback gets code -10 with no data. The
 * original payment is identified by its transaction id and timestamp, both read from payment
 * through the exporter.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.base.data.fpConfigData;
import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.pos.commons.persistence.cTicket;
import com.google.gson.Gson;

import java.util.Date;
import java.util.UUID;

public class VoidRequestCallback implements cExporterPaymentSkeleton.IExternalDeviceOperationResult {
    public final cExporterADYENNYC1 outer;
    public final double amount;
    public final String reference;
    public final cTicket.PaymentStructCommon payment;
    public final cExporterADYENNYC1.ResponseCallback callback;

    public VoidRequestCallback(final cExporterADYENNYC1 outer, final double amount, final String reference, final cTicket.PaymentStructCommon payment, final cExporterADYENNYC1.ResponseCallback callback) {
        this.outer = outer;
        this.amount = amount;
        this.reference = reference;
        this.payment = payment;
        this.callback = callback;
    }

    @Override
    public void result(boolean isSuccess, Object result) {
        if (isSuccess) {
            Thread trd = new Thread(() -> {
                double roundedAmount = pBasics.roundd(pBasics.roundd(amount, 2) * 100, 2);
                outer.OPERATION = "VOID";
                // Unlike a sale, this path does not touch OPERATION_REF, so it keeps whatever the
                // last operation set; the reversal reference is the caller's reference.
                outer.OPERATION_REVERSAL_REF = reference;
                // Service id: at most the last 10 hex digits of the current time
                String operationTimeHex = Long.toHexString((new Date()).getTime());
                if (operationTimeHex.length() > 10)
                    operationTimeHex = operationTimeHex.substring(operationTimeHex.length() - 10);
                String transactionID = UUID.randomUUID().toString();
                outer.lastTransactionId = transactionID;
                cExporterADYENNYC1.PaymentRequest pRequest = new cExporterADYENNYC1.PaymentRequest();
                pRequest.SaleToPOIRequest = new cExporterADYENNYC1.AdyenSaleToPOIRequest();
                pRequest.SaleToPOIRequest.MessageHeader = new cExporterADYENNYC1.AdyenSaleToPOIRequest.AdyenMessageHeader();
                // Reversal category with Service class; the ServiceID, SaleID and POIID are filled
                // the same way as for a sale.
                pRequest.SaleToPOIRequest.MessageHeader.MessageCategory = "Reversal";
                pRequest.SaleToPOIRequest.MessageHeader.MessageClass = "Service";
                pRequest.SaleToPOIRequest.MessageHeader.ServiceID = operationTimeHex;
                pRequest.SaleToPOIRequest.MessageHeader.SaleID = fpConfigData.getTerminal();
                pRequest.SaleToPOIRequest.MessageHeader.POIID = (String) result;
                pRequest.SaleToPOIRequest.ReversalRequest = new cExporterADYENNYC1.AdyenSaleToPOIRequest.AdyenReversalRequest();
                pRequest.SaleToPOIRequest.ReversalRequest.OriginalPOITransaction = new cExporterADYENNYC1.AdyenSaleToPOIRequest.AdyenOriginalPOITransaction();
                pRequest.SaleToPOIRequest.ReversalRequest.OriginalPOITransaction.POITransactionID = new cExporterADYENNYC1.AdyenSaleToPOIRequest.AdyenPOITransactionID();
                // getOperationRefundId and getOperationTimeStamp read the original terminal
                // transaction from the stored payment, so payment must be the record of the sale
                // being reversed.
                pRequest.SaleToPOIRequest.ReversalRequest.OriginalPOITransaction.POITransactionID.TransactionID = outer.getOperationRefundId(payment);
                pRequest.SaleToPOIRequest.ReversalRequest.OriginalPOITransaction.POITransactionID.TimeStamp = outer.getOperationTimeStamp(payment);

                // Without a registered device link the request is built but not sent.
                if (cExporterPaymentSkeleton.mExternalDeviceLink != null)
                    cExporterPaymentSkeleton.mExternalDeviceLink.doVoid(outer.mContext, outer.getKind(), cCloudCommon.getSelectedStore(), outer.getPOI(), outer.getPOIData(), (new Gson()).toJson(pRequest), outer.mResultLauncher, new VoidResultCallback(this, callback));
            });
            trd.start();
        }
        else {
            cExporterPaymentSkeleton.mExternalDeviceLink.warmUpAndClearSession(outer.mContext);
            outer.SendResponseCallback(callback, true, -10,false, null);
        }
    }
}
