/*
 * Shows an error message when saving a kitchen claim fails. ClaimToKitchenTask posts this runnable
 * to the main looper from its save callback, so the dialog is built on the UI thread. It uses the
 * global psCommon context, not the ticket view's context.
 */
package com.selvorix.pos.components.sales;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;

public class ClaimErrorMessageRunnable implements Runnable {

    public final ClaimToKitchenTask task;

    public ClaimErrorMessageRunnable(ClaimToKitchenTask task) {
        this.task = task;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(
                psCommon.INSTANCE.getContext(),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                pEnum.MessageKind.Error
        );
    }
}
