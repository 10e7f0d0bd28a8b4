/*
 * When run, shows the ERROR_SAVE_TICKET error dialog in the activity context of the
 * SaveCompletionListener's kiosk screen. It changes no state of its own.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.base.common.pEnum;
import com.selvorix.base.common.pMessage;
import com.selvorix.base.components.cComponentsCommon;

public class KioskSaveErrorRunnable implements Runnable {
    public final SaveCompletionListener saveListener;

    public KioskSaveErrorRunnable(final SaveCompletionListener saveListener) {
        this.saveListener = saveListener;
    }

    @Override
    public void run() {
        pMessage.ShowMessage(pKioskSales.getActivityContext(this.saveListener.kiosk), cComponentsCommon.INSTANCE.getMasterLanguageString("Información al usuario"), cComponentsCommon.INSTANCE.getMasterLanguageString("ERROR_SAVE_TICKET"), pEnum.MessageKind.Error);
    }
}
