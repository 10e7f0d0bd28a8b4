/*
 * When run, shows the ERROR_SAVE_TICKET error dialog for a failed save reported to
 * SaveCompletionCallback. It is posted to the main looper by that callback and takes its context
 * from the move callback's park at the end of the TariffSaveTask chain.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class SaveErrorToast implements Runnable {

    public final SaveCompletionCallback saveCompletion;

    public SaveErrorToast(SaveCompletionCallback saveCompletion) {
        this.saveCompletion = saveCompletion;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(
                pPark.contextOf(saveCompletion.tariffSave.statusHandler.checkTask.fiscalListener.moveCallback.park),
                cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                pEnum.MessageKind.Error
        );
    }
}
