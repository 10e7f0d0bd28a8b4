/*
 * Builds a PreAuthCaptureByRecordNo request that captures an earlier pre-authorization, using the
 * reference number, auth code and amount stored on the ticket's payment record. It posts the
 * request to the owner's gateway URL and lets AdjustResponseCallback report the reply.
 * cExporterFIRSTDATA.sendAdjust_internal runs it on a new thread. The record number and acquirer
 * data come from the JSON in infoExtra. The body is serialised once and posted again only if the
 * owner's sendPayment_internal_reint flag is set back to true while a post is running.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;
import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cTicket;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import org.json.JSONObject;

public class AdjustThread implements Runnable {
    public final cExporterFIRSTDATA owner;
    public final cTicket.PaymentStructCommon common;
    public final String ticketNumber;
    public final cExporterDATACAP.ResponseCallback callback;
    public final Double gratuity;

    public AdjustThread(final cExporterFIRSTDATA owner, final cTicket.PaymentStructCommon common, final String ticketNumber, final Double gratuity, final cExporterDATACAP.ResponseCallback callback) {
        super();
        this.owner = owner;
        this.common = common;
        this.ticketNumber = ticketNumber;
        this.callback = callback;
        this.gratuity = gratuity;
    }

    @Override
    public void run() {
        cExporterDATACAP.PadAdjust newTransaction = owner.new PadAdjust();
        newTransaction.TStream.request.mode = "TEST";
        newTransaction.TStream.request.terminalId = "Dev1";
        newTransaction.TStream.request.applicationName = "CloudEMV1";
        newTransaction.TStream.request.sequenceNo = owner.getSequenceNo();
        newTransaction.TStream.request.referenceNumber = common.referenceNumber;
        newTransaction.TStream.request.ticketNumber = ticketNumber;
        newTransaction.TStream.request.authCode = common.authCode;
        newTransaction.TStream.request.command = "PreAuthCaptureByRecordNo";
        // A null or malformed infoExtra throws inside the try below; the trace is printed and
        // acqRefData and recordNo stay unset, but the request is still sent.
        String infoExtra = common.infoExtra;

        Gson gson = GsonFactory.createGson();
        try {
            JSONObject objExtra = new JSONObject(infoExtra);
            cExporterDATACAP.datacapInfoExtra paramsExtra = gson.fromJson(objExtra.toString(), cExporterDATACAP.datacapInfoExtra.class);
            newTransaction.TStream.request.acqRefData=paramsExtra.AcqRefData;
            newTransaction.TStream.request.recordNo=paramsExtra.RecordNo;
        } catch (Exception ex){
            ex.printStackTrace();
        }

        // The amount is copied from the stored payment record as is, not passed through
        // getAmountString like the gratuity.
        newTransaction.TStream.request.amounts.amount = common.transactionAmount;

        // Null and zero both send getAmountString(0.0), so the capture always carries a gratuity
        // value; a gratuity of 2.5 is sent as getAmountString(2.5).
        if (gratuity==null) newTransaction.TStream.request.amounts.gratuity = owner.getAmountString(0.0);
        else {
            if (gratuity!=0) newTransaction.TStream.request.amounts.gratuity = owner.getAmountString(gratuity);
            else newTransaction.TStream.request.amounts.gratuity = owner.getAmountString(0.0);
        }

        // A plain Gson is built for serialising the request instead of reusing the factory
        // instance used for parsing above.
        GsonBuilder gsonBuilder = new GsonBuilder();
        gson = gsonBuilder.create();
        String requestData = gson.toJson(newTransaction, cExporterDATACAP.PadAdjust.class);

        // Setting the flag first makes the loop run at least once; each pass clears it before
        // posting.
        owner.sendPayment_internal_reint = true;

        while (owner.sendPayment_internal_reint) {
            owner.sendPayment_internal_reint = false;
            cExporterDATACAP.RestClient.doPost(owner.url, requestData, new String[0], owner.getGatewayUser(),owner.getGatewayPassword(), 300000, new AdjustResponseCallback(AdjustThread.this), owner);
            psCommon.INSTANCE.isExtendedLog();
        }
    }
}
