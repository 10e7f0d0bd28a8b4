/*
 * Builds a completion request for an earlier transaction, serializes it to pretty-printed JSON
 * with Gson and broadcasts it as an Intent through the main context. Before broadcasting, it
 * registers a CompleteResultCallback on cExporterPaymentSkeleton. That callback reaches back
 * through outer and callback to report the gateway's reply.
 */
package com.selvorix.pos.exporters;

import android.content.Intent;

import com.selvorix.base.common.psCommon;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

public class CompleteRequestTask implements Runnable {

    final cExporterCOMERCIALANE outer;
    final cExporterCOMERCIALANE.ResponseCallback callback;
    final String transactionId;
    final String referenceNumber;
    final boolean ticketWasPrinted;

    public CompleteRequestTask(final cExporterCOMERCIALANE paymentGateway, final String transactionId, final String referenceNumber, final boolean ticketWasPrinted, final cExporterCOMERCIALANE.ResponseCallback callback) {
        this.outer = paymentGateway;
        this.transactionId = transactionId;
        this.referenceNumber = referenceNumber;
        this.ticketWasPrinted = ticketWasPrinted;
        this.callback = callback;
    }

    @Override
    public void run() {

        cExporterCOMERCIALANE.CompleteRequest complete = new cExporterCOMERCIALANE.CompleteRequest();
        complete.identificationData.transactionId = transactionId;
        complete.identificationData.referenceNumber = referenceNumber;
        // Tells the gateway whether a receipt was printed for this transaction.
        complete.ticketWasPrinted = ticketWasPrinted;

        Gson gson = new GsonBuilder().setPrettyPrinting().create();
        String jsonString = gson.toJson(complete, cExporterCOMERCIALANE.CompleteRequest.class);

        Intent intent = new Intent("com.comercia.pcl.api.v1.action.COMPLETE_REQUEST");
        intent.putExtra("com.comercia.pcl.api.v1.extra.data.JSON_REQUEST", jsonString);

        // Set before sendBroadcast so that a reply arriving quickly cannot come in before its
        // handler is registered.
        cExporterPaymentSkeleton.setPaymentGatewayIntentResultCallback(
                new CompleteResultCallback(CompleteRequestTask.this)
        );

        psCommon myCommon = psCommon.INSTANCE;
        myCommon.getContextMain().sendBroadcast(intent);
    }
}
