/*
 * When the dialog answer is true, runs the close actions currently registered on the kiosk passed
 * in, and does nothing if none are set.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.gateway.fpGatewayMessage;

public class KioskCloseDialogListener implements fpGatewayMessage.OnDialogResult {
    public final aKiosk kiosk;

    public KioskCloseDialogListener(final aKiosk kiosk) {
        this.kiosk = kiosk;
    }

    @Override
    public void onResult(Object sender, Boolean result) {
        if (result == true) {
            aKiosk.OnCloseActions closeActions = kiosk.closeActions;
            if (closeActions != null)
                closeActions.onClose();
        }
    }
}
