/*
 * Builds a pad void request for a stored card payment and posts it to the owner's gateway URL,
 * leaving PadVoidCallback to report the reply. Sequence number, reference, invoice and auth code
 * fill the request, and acquirer data, record number and the gratuity to void come from the JSON
 * kept in the payment's infoExtra. Posting repeats only while the owner's shared
 * sendPayment_internal_reint flag is set again during a pass.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cTicket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class PadVoidTask implements Runnable {
    public final cExporterDATACAP owner;
    public final cTicket.PaymentStructCommon payment;
    public final String invoiceNumber;
    public final cExporterDATACAP.ResponseCallback callback;

    public PadVoidTask(cExporterDATACAP mainClass, cTicket.PaymentStructCommon payMsg, String displayInvoiceNumber, cExporterDATACAP.ResponseCallback msgCallback) {
        owner = mainClass;
        payment = payMsg;
        invoiceNumber = displayInvoiceNumber;
        callback = msgCallback;
    }

    @Override
    public void run() {
        cExporterDATACAP.PadVoid jRequestMsg = owner.new PadVoid();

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

        // Any failure while reading infoExtra is printed and leaves acqRefData, recordNo and
        // gratuity unset, yet the void is still sent.
        try {
            JSONObject jObject = new JSONObject(jsonString);
            jsonString = jObject.toString();
            custom_info = gsonParser.fromJson(jsonString, cExporterDATACAP.datacapInfoExtra.class);
            jRequestMsg.TStream.request.acqRefData = custom_info.AcqRefData;
            jRequestMsg.TStream.request.recordNo = custom_info.RecordNo;
            // Unlike the adjust request, the gratuity is the value stored with the payment rather
            // than one passed in.
            jRequestMsg.TStream.request.detail.gratuity = custom_info.Gratuity;
        } catch (Exception err) {
            err.printStackTrace();
        }

        jRequestMsg.TStream.request.detail.amount = payment.transactionAmount;

        // Serialization uses a default Gson created here instead of the GsonFactory instance used
        // for parsing.
        GsonBuilder builder = new GsonBuilder();
        gsonParser = builder.create();
        jsonString = gsonParser.toJson(jRequestMsg, cExporterDATACAP.PadVoid.class);

        // Cleared at the start of each pass, the owner's flag makes the post repeat only when it
        // is set true again during doPost; PadAdjustTask loops on the same field.
        owner.sendPayment_internal_reint = true;
        while (owner.sendPayment_internal_reint) {
            owner.sendPayment_internal_reint = false;
            PadVoidCallback sendCallback = new PadVoidCallback(this);
            cExporterDATACAP.RestClient.doPost(owner.url, jsonString, new String[]{}, owner.getGatewayUser(), owner.getGatewayPassword(), 300000, sendCallback, owner);
            psCommon.INSTANCE.isExtendedLog();
        }
    }
}
