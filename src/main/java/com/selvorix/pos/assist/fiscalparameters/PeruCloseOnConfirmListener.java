/*
 * Runs the owner's close actions only when the dialog answers true. A false answer, or an owner
 * without close actions, does nothing.
 */
package com.selvorix.pos.assist.fiscalparameters;

import com.selvorix.base.gateway.fpGatewayMessage;

public class PeruCloseOnConfirmListener implements fpGatewayMessage.OnDialogResult {

    public final aFiscalParametersPERU owner;

    public PeruCloseOnConfirmListener(aFiscalParametersPERU owner) {
        this.owner = owner;
    }

    @Override
    public void onResult(Object sender, Boolean mainValue) {
        // mainValue is unboxed here, so it must not be null.
        if (mainValue) {
            if (owner.closeActions != null) {
                owner.closeActions.onClose();
            }
        }
    }
}
