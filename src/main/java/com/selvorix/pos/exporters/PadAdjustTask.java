/*
 * Builds a pad adjust request for a stored card payment and posts it to the owner's gateway URL,
 * with PadAdjustCallback turning the reply into the caller's result. The sequence number comes
 * from the owner; reference, invoice and auth code come from the payment; acquirer data and record
 * number come from the JSON kept in the payment's infoExtra. The adjust amount is sent as the
 * gratuity. Posting repeats only while the owner's shared sendPayment_internal_reint flag is set
 * again during a pass.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cTicket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class PadAdjustTask implements Runnable {
    public final cExporterDATACAP owner;
    public final cTicket.PaymentStructCommon payment;
    public final String invoiceNumber;
    /**
     * May be null; run then sends a zero gratuity.
     */
    public final Double adjustAmount;
    public final cExporterDATACAP.ResponseCallback callback;

    public PadAdjustTask(cExporterDATACAP mainClass, cTicket.PaymentStructCommon payMsg, String displayInvoiceNumber, Double displayAdjustAmount, cExporterDATACAP.ResponseCallback msgCallback) {
        owner = mainClass;
        payment = payMsg;
        invoiceNumber = displayInvoiceNumber;
        callback = msgCallback;
        adjustAmount = displayAdjustAmount;
    }

    @Override
    public void run() {
        cExporterDATACAP.PadAdjust jRequestMsg = owner.new PadAdjust();

        jRequestMsg.TStream.request.merchant = "TEST";
        jRequestMsg.TStream.request.terminalId = "Dev1";
        jRequestMsg.TStream.request.application = "CloudEMV1";
        jRequestMsg.TStream.request.sequenceNo = owner.getSequenceNo();
        jRequestMsg.TStream.request.referenceNumber = payment.referenceNumber;
        jRequestMsg.TStream.request.invoiceNumber = invoiceNumber;
        jRequestMsg.TStream.request.authCode = payment.authCode;
        String jsonString = payment.infoExtra;

        Gson gsonParser = GsonFactory.createGson();
        cExporterDATACAP.datacapInfoExtra custom_info = null;

        // If infoExtra cannot be parsed or yields no object, the exception is printed, acqRefData
        // and recordNo stay unset, and the request is still sent.
        try {
            JSONObject jObject = new JSONObject(jsonString);
            jsonString = jObject.toString();
            custom_info = gsonParser.fromJson(jsonString, cExporterDATACAP.datacapInfoExtra.class);
            jRequestMsg.TStream.request.acqRefData = custom_info.AcqRefData;
            jRequestMsg.TStream.request.recordNo = custom_info.RecordNo;
        } catch (Exception err) {
            err.printStackTrace();
        }

        jRequestMsg.TStream.request.detail.amount = payment.transactionAmount;

        // Null and zero both end as getAmountString(0.0), while an adjustAmount of 2.5 is sent as
        // getAmountString(2.5); the != 0 test unboxes the Double, so the null test has to come
        // first.
        if (adjustAmount != null) {
            if (adjustAmount != 0) {
                jRequestMsg.TStream.request.detail.gratuity = owner.getAmountString(adjustAmount);
            } else {
                jRequestMsg.TStream.request.detail.gratuity = owner.getAmountString(0.0);
            }
        } else {
            jRequestMsg.TStream.request.detail.gratuity = owner.getAmountString(0.0);
        }

        // The request is written with a default Gson built here, not the GsonFactory instance used
        // for parsing above.
        GsonBuilder builder = new GsonBuilder();
        gsonParser = builder.create();
        jsonString = gsonParser.toJson(jRequestMsg, cExporterDATACAP.PadAdjust.class);

        // The flag is cleared at the start of each pass, so the post repeats only if it is set
        // true again while doPost runs; it lives on the owner and PadVoidTask drives its own loop
        // with the same field.
        owner.sendPayment_internal_reint = true;
        while (owner.sendPayment_internal_reint) {
            owner.sendPayment_internal_reint = false;
            // A new callback is made for each pass so every post reports through this task and its
            // callback.
            PadAdjustCallback sendCallback = new PadAdjustCallback(this);
            cExporterDATACAP.RestClient.doPost(owner.url, jsonString, new String[]{}, owner.getGatewayUser(), owner.getGatewayPassword(), 300000, sendCallback, owner);
            psCommon.INSTANCE.isExtendedLog();
        }
    }
}
