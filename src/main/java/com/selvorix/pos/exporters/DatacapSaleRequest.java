/*
 * Runs on the exporter's CURRENT_PROCESS thread: it builds one sale request, takes a fresh
 * sequence number, serializes it with Gson and posts it with RestClient.doPost, which blocks until
 * the gateway answers or the timeout ends. The reply goes to a DatacapPaymentResponseCallback
 * bound to this request, which reads datacap and callback from these fields. A repost sends the
 * same body built here.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;
import com.selvorix.pos.exporters.cExporterDATACAP.PadTransaction;
import com.selvorix.pos.exporters.cExporterDATACAP.ResponseCallback;
import com.selvorix.pos.exporters.cExporterDATACAP.RestClient;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

/**
 * Sends a sale for the given amount, using the invoice id as both invoice and reference number.
 */
public
class DatacapSaleRequest implements Runnable {
    public final cExporterDATACAP datacap;
    public final String reference;
    public final double amount;
    public final Double gratuity;
    public final ResponseCallback callback;

    public DatacapSaleRequest(cExporterDATACAP datacap, String invoiceId, double amount, Double gratuity, ResponseCallback callback) {
        this.datacap = datacap;
        this.reference = invoiceId;
        this.amount = amount;
        this.gratuity = gratuity;
        this.callback = callback;
    }

    @Override
    public void run() {
        // An inner class of the exporter, so it is created through this exporter instance; its
        // TStream already carries the sale command.
        PadTransaction pt = datacap.new PadTransaction();
        pt.TStream.fields.username = "TEST";
        pt.TStream.fields.deviceId = "Dev1";
        pt.TStream.fields.applicationName = "CloudEMV1";
        // Taken once per request, so the stored sequence number advances even when the post fails.
        pt.TStream.fields.sequenceNo = datacap.getSequenceNo();
        pt.TStream.fields.invoiceNo = reference;
        pt.TStream.fields.referenceNo = reference;
        // Two decimals and a point, e.g. 12.5 is sent as 12.50.
        pt.TStream.fields.amounts.amount = datacap.getAmountString(amount);
        // A gratuity of zero is left out; a null gratuity asks the device to prompt only when
        // datacap allows prompting.
        if (gratuity != null) {
            if (gratuity != 0d)
                pt.TStream.fields.amounts.gratuity = datacap.getAmountString(gratuity);
        } else if (datacap.promptForGratuity())
            pt.TStream.fields.amounts.gratuity = "Prompt";

        // Asks the gateway to return a record number with the result.
        pt.TStream.fields.recordNumber = "RecordNumberRequested";
        Gson gson = new GsonBuilder().create();
        // Gson leaves out null fields, so a gratuity that was never set is not sent at all.
        String postData = gson.toJson(pt, PadTransaction.class);

        // posts again as long as the flag gets set again while posting
        datacap.sendPayment_internal_reint = true;
        // The flag is cleared before each post, so only code setting it during doPost causes a
        // repost, with the same body and sequence number.
        while (datacap.sendPayment_internal_reint) {
            datacap.sendPayment_internal_reint = false;
            // 300 * 1000 = 300000 ms, five minutes, enough for the customer at the terminal.
            RestClient.doPost(datacap.url, postData, new String[]{}, datacap.getGatewayUser(), datacap.getGatewayPassword(), 300 * 1000, new DatacapPaymentResponseCallback(this), datacap);
            psCommon.INSTANCE.isExtendedLog();
        }
    }
}
