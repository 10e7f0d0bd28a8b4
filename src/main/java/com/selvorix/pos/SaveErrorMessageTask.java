/*
 * Main-thread task that shows the ERROR_SAVE_TICKET error when the proforma request fails. It
 * attaches no result listener, and CobroRapidoListener is not called on this path.
 */
package com.selvorix.pos;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class SaveErrorMessageTask implements Runnable {
    public final ProformaTicketCompletion completion;

    public SaveErrorMessageTask(ProformaTicketCompletion completion) {
        this.completion = completion;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(
                completion.handler.fastPayment.context,
                cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"),
                cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"),
                pEnum.MessageKind.Error
        );
    }
}
