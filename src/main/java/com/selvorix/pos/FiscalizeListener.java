/*
 * Receives the outcome of fiscalizing the ticket held by its FiscalPrinterCheck. OK and WARNING
 * both continue to proforma processing, and WARNING also shows a toast. Every other status alerts
 * the user and resets the fiscal header fields. The work is written twice, inline here for the
 * main thread and in FiscalSuccessHandler and FiscalFailureMessage for posting, so a change to one
 * branch must be repeated in its twin.
 */
package com.selvorix.pos;

import android.os.Handler;
import android.os.Looper;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.components.cPrintParser;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalizeListener implements cPrintParser.OnFiscalizeListener {
  public final FiscalPrinterCheck check;

  public FiscalizeListener(final FiscalPrinterCheck check) {
    this.check = check;
  }

  // Handles the result on the main thread, posting to it when called from elsewhere
  @Override
  public void onFinished(Transmission.Status status) {
    // Only OK and WARNING count as success; ERROR and any other status fall through to the failure
    // branch.
    if ((status == Transmission.Status.OK) || (status == Transmission.Status.WARNING)) {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        if (status == Transmission.Status.WARNING)
          inoutToast.ShowWarningLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("ENVIO_FISCAL_WARNING"));

        pPark.doProcessProforma(check.park, check.ticket);
      }
      else new Handler(Looper.getMainLooper()).post(new FiscalSuccessHandler(this, status));
    }
    else {
      if (Looper.myLooper() == Looper.getMainLooper()) {
        pMessage.ShowMessage(pPark.contextOf(check.park), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("FALLO_ENVIO_FISCAL"), pEnum.MessageKind.Alert);
        // Undoes the stamping done in FiscalPrinterCheck: the fiscal number becomes null and the
        // other four fields become empty strings.
        check.ticket.GetCabecera().setCajaFiscal("");
        check.ticket.GetCabecera().setNumfiscal(null);
        check.ticket.GetCabecera().setFechaCobro("");
        check.ticket.GetCabecera().setUsuarioCobro("");
        check.ticket.GetCabecera().setUsuarioCobro_Nombre("");
      }
      else new Handler(Looper.getMainLooper()).post(new FiscalFailureMessage(this));
    }
  }
}
