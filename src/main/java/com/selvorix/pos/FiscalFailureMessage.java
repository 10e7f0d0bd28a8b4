/*
 * Main-thread runnable that FiscalizeListener posts when a fiscal transmission fails off the main
 * thread. It alerts the user and clears the fiscal box, fiscal number, payment date and payment
 * user fields that FiscalPrinterCheck stamped before fiscalizing. This matches the listener's own
 * main-thread failure branch line for line.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class FiscalFailureMessage implements Runnable {
  public final FiscalizeListener listener;

  public FiscalFailureMessage(final FiscalizeListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    pMessage.ShowMessage(pPark.contextOf(listener.check.park), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("FALLO_ENVIO_FISCAL"), pEnum.MessageKind.Alert);
    listener.check.ticket.GetCabecera().setCajaFiscal("");
    listener.check.ticket.GetCabecera().setNumfiscal(null);
    listener.check.ticket.GetCabecera().setFechaCobro("");
    listener.check.ticket.GetCabecera().setUsuarioCobro("");
    listener.check.ticket.GetCabecera().setUsuarioCobro_Nombre("");
  }
}
