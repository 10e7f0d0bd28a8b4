/*
 * Main-thread continuation of a successful fiscal transmission, posted by FiscalizeListener when
 * the result arrives off the main thread. A WARNING status adds a long warning toast, then the
 * proforma is processed for the checked ticket, just as in the listener's main-thread branch.
 */
package com.selvorix.pos;

import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalSuccessHandler implements Runnable {
  public final FiscalizeListener listener;
  public final Transmission.Status status;

  public FiscalSuccessHandler(final FiscalizeListener listener,
                              final Transmission.Status status) {
    this.listener = listener;
    this.status = status;
  }

  @Override
  public void run() {
    if (status == Transmission.Status.WARNING)
      inoutToast.ShowWarningLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("ENVIO_FISCAL_WARNING"));

    pPark.doProcessProforma(listener.check.park, listener.check.ticket);
  }
}
