/*
 * Sends a void (operation 11) for a stored payment. OPERATION is set to VOID, and the request is
 * rebuilt from the payment record: the cents amount, the reference, the NUMOPBCO that
 * ProcessResponse saved in infoExtra, and the auth code. The reply goes through VoidCallback.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.generators.setup.download.GsonFactory;
import com.selvorix.pos.commons.persistence.cTicket;
import com.google.gson.Gson;

public class VoidTask implements Runnable {
  public final cExporterCLEARONE exporter;
  public final String sequenceNumber;
  public final cTicket.PaymentStructCommon payment;
  public final cExporterCLEARONE.ResponseCallback callback;

  public VoidTask(final cExporterCLEARONE exporter, final String sequenceNumber, final cTicket.PaymentStructCommon payment, final cExporterCLEARONE.ResponseCallback callback) {
    this.exporter = exporter;
    this.sequenceNumber = sequenceNumber;
    this.payment = payment;
    this.callback = callback;
  }

  @Override
  public void run() {
    this.exporter.OPERATION = "VOID";

    String aux = this.sequenceNumber;

    final String sData = this.exporter.buildRequestHeader("") + "1;" + aux + ";" + "11;";
    String amountStr = this.payment.transactionAmount;
    // The stored amount has a point before its last two digits (from ProcessResponse), so "12.50"
    // becomes "1250" cents.
    if (amountStr != null) amountStr = amountStr.replace(".", "");
    String sDataComplete = sData + amountStr + ";";
    String referenceNb = this.payment.referenceNumber;
    sDataComplete = sDataComplete + referenceNb + ";";

    String json = this.payment.infoExtra;
    final Gson gson = GsonFactory.createGson();
    // The JSON is the clearoneInfoExtra that ProcessResponse serialized at payment time.
    cExporterCLEARONE.clearoneInfoExtra vinfo = gson.fromJson(json, cExporterCLEARONE.clearoneInfoExtra.class);
    sDataComplete += vinfo.NUMOPBCO + ";";

    sDataComplete += payment.authCode;

    final String wrapped = this.exporter.wrapPayload(sDataComplete);
    this.exporter.sendCommand(wrapped, new VoidCallback(this));
  }
}
