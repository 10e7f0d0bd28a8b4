/*
 * Does the same reply handling as the payment callback, but for a VoidTask. It parses the framed
 * reply and passes code and message to the task's callback on the main thread.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.psCommon;

public class VoidCallback implements cExporterCLEARONE.iCommunicationsCallback {

  private final VoidTask task;

  public VoidCallback(final VoidTask task) {
    this.task = task;
  }

  @Override
  public void onFinished(final boolean hasConnection, final String data) {
    final String payload = this.task.exporter.extractPayload(data);
    String [] vectorInfo = this.task.exporter.splitFields(payload);
    // vectorInfo is null only when data was null, as after a socket timeout.
    if (vectorInfo != null) {
      com.selvorix.pos.exporters.cExporterCLEARONE.ParsedResponse parsedResponse = this.task.exporter.ParseResponseBasics(vectorInfo);
      this.task.exporter.SendResponseCallback(task.callback,  true, parsedResponse.code, parsedResponse.message, parsedResponse.success, vectorInfo);
    } else {
      // Synthetic failure: code -9999 with the localized unknown-error text.
      final String[] aux = new String[2];
      aux[0] = "-9999";
      aux[1] = psCommon.INSTANCE.getMasterLanguageString("UNKNOWN_PAYMENT_ERROR");
      com.selvorix.pos.exporters.cExporterCLEARONE.ParsedResponse parsedResponse = this.task.exporter.ParseResponseBasics(aux);
      this.task.exporter.SendResponseCallback(this.task.callback,  true, parsedResponse.code, parsedResponse.message, parsedResponse.success, aux);
    }
  }
}
