/*
 * Shows an error about the ticket failing to save, worded through the master language strings.
 * SendToKitchenRunnable posts it to the main looper when the kitchen save returns anything but
 * syOK.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class KitchenErrorRunnable implements Runnable {
    final SendToKitchenRunnable runnable;

    public KitchenErrorRunnable(SendToKitchenRunnable runnable) {
        this.runnable = runnable;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(pSales.getContext(runnable.listener.sales),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                pEnum.MessageKind.Error);
    }
}
