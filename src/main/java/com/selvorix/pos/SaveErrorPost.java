/*
 * Main-thread runnable that SavedTicketCallback posts when the proforma ticket operation fails on
 * an android or windows connection. It only shows an ERROR_SAVE_TICKET error in the park's
 * context, so the proforma keeps its payments and fiscal data.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class SaveErrorPost implements Runnable {
  public final SavedTicketCallback callback;

  public SaveErrorPost(final SavedTicketCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    pMessage.ShowMessage(pPark.contextOf(callback.listener.park), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
  }
}
