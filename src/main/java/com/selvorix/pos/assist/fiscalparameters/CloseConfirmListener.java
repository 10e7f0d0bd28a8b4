/*
 * Handles the answer to a close question: a yes answer runs the close callback registered on the
 * given fiscal parameters screen, while a no answer or a null callback does nothing.
 */
package com.selvorix.pos.assist.fiscalparameters;

import com.selvorix.base.gateway.fpGatewayMessage;

public class CloseConfirmListener implements fpGatewayMessage.OnDialogResult {
    public final aFiscalParametersGERMANY screen;
    public CloseConfirmListener(final aFiscalParametersGERMANY _screen) {
        screen=_screen;
    }

    @Override
    public void onResult(Object sender, Boolean result) {
        if (result)
        {
            if (screen.closeActions!=null) screen.closeActions.onClose();
        }
    }
}
