/*
 * Shows the save-ticket error alert when the plain save of a moved ticket fails. The park context
 * is found through the move callback held by its MoveSaveTicketCallback.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class SaveTicketErrorRunnable implements Runnable {

    public final MoveSaveTicketCallback caller;

    @Override
    public void run() {
        // The texts come from the master language strings rather than from the app's string
        // resources.
        pMessage.ShowMessage(pPark.contextOf(this.caller.moveCallback.park), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
    }

    public SaveTicketErrorRunnable(final MoveSaveTicketCallback caller) {

        this.caller = caller;
    }
}
