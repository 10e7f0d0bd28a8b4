/*
 * When run, shows the ERROR_SAVE_TICKET error dialog for a failed save reported to
 * SaveCompletedLogger. That callback posts it to the main looper, and it reaches the display
 * context through the TariffSaveTask chain back to the move callback's park.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class SaveErrorNotice implements Runnable {

    public final SaveCompletedLogger completedLogger;

    public SaveErrorNotice(SaveCompletedLogger completedLogger) {
        this.completedLogger = completedLogger;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(
                pPark.contextOf(completedLogger.tariffSave.statusHandler.checkTask.fiscalListener.moveCallback.park),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                pEnum.MessageKind.Error
        );
    }
}
