/*
 * Shows, as an error alert, the message that the ticket could not be saved. It uses the
 * application context from psCommon rather than any view.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;

public class ShowSaveErrorRunnable implements Runnable {

    private final SendToKitchenTask owner;

    ShowSaveErrorRunnable(final SendToKitchenTask owner) {
        this.owner = owner;
    }

    @Override
    public void run() {
        // No callback is given, so nothing follows the alert.
        pMessage.ShowMessage(psCommon.INSTANCE.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                pEnum.MessageKind.Error);
    }
}
