/*
 * Dialog-result handler that runs the close actions registered on the given fiscal parameters page
 * when the dialog reports a positive result; a negative result does nothing.
 */
package com.selvorix.pos.assist.fiscalparameters;

import com.selvorix.base.gateway.fpGatewayMessage;

public class FiscalParametersVenezuelaResultListener implements fpGatewayMessage.OnDialogResult {
    private final aFiscalParametersVENEZUELA owner;

    public FiscalParametersVenezuelaResultListener(final aFiscalParametersVENEZUELA owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object sender, Boolean result) {
        if (result) {
            if (owner.onCloseActions != null) owner.onCloseActions.onClose();
        }
    }
}
