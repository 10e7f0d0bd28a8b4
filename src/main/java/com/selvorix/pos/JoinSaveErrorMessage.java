/*
 * Shows, on the main thread, the translated ERROR_SAVE_TICKET error for a join whose ticket save
 * failed. The context comes from the park screen reached through
 * saveCallback.fetchedCallback.moveCallback.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class JoinSaveErrorMessage implements Runnable {

    public final SaveTicketCallback saveCallback;

    public JoinSaveErrorMessage(SaveTicketCallback saveCallback) {
        this.saveCallback = saveCallback;
    }

    @Override
    public void run() {
        String title = cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario");
        String error = cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET");

        pMessage.ShowMessage(
                pPark.contextOf(saveCallback.fetchedCallback.moveCallback.park),
                title,
                error,
                pEnum.MessageKind.Error
        );
    }
}
