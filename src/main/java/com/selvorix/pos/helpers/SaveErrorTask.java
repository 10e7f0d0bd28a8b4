/*
 * Reports a failed ticket save: it clears the processingActive flag of the outer object, reached
 * through ConciliateAndSaveCallback, and then shows the ERROR_SAVE_TICKET error message.
 */
package com.selvorix.pos.helpers;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.common.psCommon;
import com.selvorix.base.components.cComponentsCommon;

public class SaveErrorTask implements Runnable {
    public final ConciliateAndSaveCallback callback;

    public SaveErrorTask(final ConciliateAndSaveCallback callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        // The flag is cleared before the message is shown, so the outer object is no longer marked
        // as processing while the error is on screen.
        callback.outer.processingActive=false;

        pMessage.ShowMessage(psCommon.INSTANCE.getContext(),cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                pEnum.MessageKind.Error);
    }
}
