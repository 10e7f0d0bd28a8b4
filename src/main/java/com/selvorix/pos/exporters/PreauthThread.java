/*
 * Builds an EMVPreAuth request for the given amount, with code used as both reference and invoice
 * number, and asks the gateway for a record number. It posts the request to the owner's URL with
 * PreauthResponseCallback handling the reply. cExporterFIRSTDATA.sendPreauth_internal starts it on
 * its own thread. The body is built once and posted again only while the owner's
 * sendPayment_internal_reint flag is set back to true during a post.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class PreauthThread implements Runnable {
    public final cExporterFIRSTDATA owner;
    public final String code;
    public final double amount;
    public final Double gratuity;
    public final cExporterDATACAP.ResponseCallback callback;

    public PreauthThread(final cExporterFIRSTDATA owner, final String code, final double amount, final Double gratuity,final cExporterDATACAP.ResponseCallback callback) {
        super();
        this.owner = owner;
        this.code = code;
        this.amount = amount;
        this.gratuity = gratuity;
        this.callback = callback;
    }

    @Override
    public void run() {
        cExporterDATACAP.PadTransaction newTransaction = owner.new PadTransaction();
        newTransaction.TStream.request.mode = "TEST";
        newTransaction.TStream.request.terminalId = "Dev1";
        newTransaction.TStream.request.applicationName = "CloudEMV1";
        newTransaction.TStream.request.sequenceNo = owner.getSequenceNo();
        newTransaction.TStream.request.referenceNumber = code;
        newTransaction.TStream.request.invoiceNumber = code;
        newTransaction.TStream.request.amounts.amount = owner.getAmountString(amount);
        // With a null gratuity the field is left unset unless promptForGratuity() is true, in
        // which case "Prompt" is sent. Zero also leaves it unset. Any other value, such as 3.0, is
        // sent as getAmountString(3.0).
        if (gratuity==null) {
            if (owner.promptForGratuity()) newTransaction.TStream.request.amounts.gratuity="Prompt";
        } else {
            if (gratuity!=0.0) newTransaction.TStream.request.amounts.gratuity=owner.getAmountString(gratuity);
        }
        // The record number requested here is the kind of value a PreAuthCaptureByRecordNo
        // request, like AdjustThread's, sends back as recordNo.
        newTransaction.TStream.request.recordNumberRequest="RecordNumberRequested";
        newTransaction.TStream.request.command="EMVPreAuth";

        GsonBuilder gsonBuilder = new GsonBuilder();
        Gson gson = gsonBuilder.create();
        String requestData = gson.toJson(newTransaction, cExporterDATACAP.PadTransaction.class);

        // Raising the flag makes the loop run at least once; each pass clears it before posting.
        owner.sendPayment_internal_reint = true;

        while (owner.sendPayment_internal_reint) {
            owner.sendPayment_internal_reint = false;
            cExporterDATACAP.RestClient.doPost(owner.url, requestData, new String[0], owner.getGatewayUser(),owner.getGatewayPassword(), 300000, new PreauthResponseCallback(PreauthThread.this), owner);
            psCommon.INSTANCE.isExtendedLog();
        }
    }
}
