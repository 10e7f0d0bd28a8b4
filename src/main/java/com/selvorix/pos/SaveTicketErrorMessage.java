/*
 * Shows the save-error message for SaveTicketCompletion on the sales screen's context;
 * SaveTicketCompletion posts it to the main thread.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class SaveTicketErrorMessage implements Runnable {
    public final SaveTicketCompletion completion;

    public SaveTicketErrorMessage(SaveTicketCompletion completion) {
        this.completion = completion;
    }

    @Override
    public void run() {
        // Title and text are looked up by key in the master language strings and shown with the
        // error message kind.
        pMessage.ShowMessage(pSales.getContext(this.completion.handler.sales),cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"),cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
    }
}
