/*
 * Main-thread runnable that SaveThenDeleteCallback posts when saving the joined target ticket
 * fails. It walks back through the join chain to the park and shows an ERROR_SAVE_TICKET error
 * there. Because the chain stops at this point, the source ticket is not deleted.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class TicketSaveErrorMessage implements Runnable {
  public final SaveThenDeleteCallback callback;

  public TicketSaveErrorMessage(final SaveThenDeleteCallback callback) {
    this.callback = callback;
  }

  @Override
  public void run() {
    pMessage.ShowMessage(pPark.contextOf(callback.joinRunnable.printerCheck.query.statusCallback.fetchedCallback.moveCallback.park), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
  }
}
