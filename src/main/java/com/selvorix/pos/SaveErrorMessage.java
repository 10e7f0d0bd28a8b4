/*
 * Main-thread runnable that ProformaPrintListener posts when saving the proforma ticket fails. It
 * only shows an ERROR_SAVE_TICKET error in the park's context and changes nothing on the ticket.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class SaveErrorMessage implements Runnable {
  public final ProformaPrintListener listener;

  public SaveErrorMessage(final ProformaPrintListener listener) {
    this.listener = listener;
  }

  @Override
  public void run() {
    pMessage.ShowMessage(pPark.contextOf(listener.park), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
  }
}
