/*
 * Turns the terminal's reply to a payment request from SendPaymentTask into a result for the
 * task's callback. It strips the control-character framing, splits the payload on semicolons and
 * parses code and message. The result is delivered through SendResponseCallback with goUI true, so
 * the callback runs on the main thread.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;

public class SendPaymentCallback implements cExporterCLEARONE.iCommunicationsCallback {

  private final SendPaymentTask task;

  public SendPaymentCallback(final SendPaymentTask task) {
    this.task = task;
  }

  @Override
  public void onFinished(final boolean hasConnection, final String data) {
    final String payload = this.task.exporter.extractPayload(data);

    String[] vectorInfo = this.task.exporter.splitFields(payload);

    // Null only when data was null, as after a socket timeout. Any other reply, even empty, yields
    // at least one field.
    if (vectorInfo != null) {
      com.selvorix.pos.exporters.cExporterCLEARONE.ParsedResponse parsedResponse = this.task.exporter.ParseResponseBasics(vectorInfo);
      this.task.exporter.SendResponseCallback(task.callback, true, parsedResponse.code, parsedResponse.message, parsedResponse.success, vectorInfo);
    } else {
      // Fallback reply so the caller still gets a failure: code -9999 with localized unknown-error
      // text.
      final String[] aux = new String[2];
      aux[0] = "-9999";
      aux[1] = psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR");
      com.selvorix.pos.exporters.cExporterCLEARONE.ParsedResponse parsedResponse = this.task.exporter.ParseResponseBasics(aux);
      this.task.exporter.SendResponseCallback(this.task.callback, true, parsedResponse.code, parsedResponse.message, parsedResponse.success, aux);
    }
  }
}
