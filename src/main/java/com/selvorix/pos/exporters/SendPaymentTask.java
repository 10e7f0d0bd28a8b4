/*
 * Builds one payment request for the terminal and sends it without blocking. The operation code is
 * chosen from the amount's sign and the preauth and DCC settings. The chosen kind is stored in
 * exporter.OPERATION, which physicalComm checks to read an extra DCC reply and ProcessResponse
 * copies into infoExtra. The reply comes back through a SendPaymentCallback.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pEnum;

public class SendPaymentTask implements Runnable {
  public final cExporterCLEARONE exporter;
  public final double amount;
  public final boolean tableMode;
  public final String reference;
  public final Double extraAmount;
  public final cExporterCLEARONE.ResponseCallback callback;

  public SendPaymentTask(final cExporterCLEARONE exporter, final double amount, final boolean tableMode, final String reference, final Double extra, final cExporterCLEARONE.ResponseCallback callback) {
    this.exporter = exporter;
    this.amount = amount;
    this.tableMode = tableMode;
    this.reference = reference;
    this.extraAmount = extra;
    this.callback = callback;
  }

  @Override
  public void run() {
    String op = "1"; // credit sale
    // A negative amount always becomes a return, whatever the preauth or DCC settings.
    if (this.amount < 0) {
      op = "2"; // credit return
      this.exporter.OPERATION = "RETURN";
    } else {
      // Preauth can only be chosen when a ticket payment was given to doAutoPayment.
      if (this.exporter.ticketpago != null) {
        if ((exporter.onlyPreAuth() == pEnum.preAuthEnum.Always) || ((exporter.onlyPreAuth() == pEnum.preAuthEnum.OnlyTables) && (tableMode == true))) {
          op = "4"; // credit pre autorization
          this.exporter.OPERATION = "PREAUTH";
        } else {
          if (!this.exporter.isDccEnabled())
            op = "1"; // credit sale
          else
            op = "46"; // credit sale + dcc
          this.exporter.OPERATION = "SALE";
        }
      } else {
        if (!this.exporter.isDccEnabled())
          op = "1"; // credit sale
        else
          op = "46"; // credit sale + dcc
        this.exporter.OPERATION = "SALE";
      }
    }

    String referenceNb = this.reference;

    if (referenceNb != null) {
      referenceNb = referenceNb.replace("-", "");
    }

    // Keeps only the last 8 characters, e.g. "AB-12-3456789" becomes "AB123456789" and then
    // "23456789".
    if ((referenceNb != null) && (referenceNb.length() > 8)) {
      referenceNb = referenceNb.substring(referenceNb.length() - 8);
    }

    // The header adds merchantId;storeId;terminalId; and is followed by 1, the reference and the
    // op code.
    final String sData = this.exporter.buildRequestHeader("") + "1;" + referenceNb + ";" + op + ";";

    String sDataComplete;
    if (extraAmount == null) {
      sDataComplete = sData + this.exporter.getAmountString(amount) + ";;";
    } else {
      // The extra amount is added before the conversion to cents, e.g. 10.00 + 1.50 gives "1150".
      sDataComplete = sData + this.exporter.getAmountString(amount+extraAmount) + ";;";
    }

    // Non-DCC requests get five more empty fields.
    if (!this.exporter.isDccEnabled())
        sDataComplete += ";;;;;";

    final String wrapped = this.exporter.wrapPayload(sDataComplete);

    this.exporter.sendCommand(wrapped, new SendPaymentCallback(this));
  }
}
