package com.selvorix.pos.helpers;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

/**
 * Shows the save-error message after a failed save during conciliation.
 */
public class SaveErrorMessageRunnable implements Runnable {
    public final ConciliationCallback outer;

    public SaveErrorMessageRunnable(final ConciliationCallback outer) {
        this.outer = outer;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(this.outer.receipts.getContext(), cComponentsCommon.INSTANCE.getMasterLanguageString("Informaci\u00f3n al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
    }
}
