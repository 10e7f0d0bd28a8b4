/*
 * Dialog result handler that, on a true answer, calls the owner's close callback if one is set; a
 * false answer leaves the page open.
 */
package com.selvorix.pos.assist.fiscalparameters;

import com.selvorix.base.gateway.fpGatewayMessage;

public class CloseOnConfirmListener implements fpGatewayMessage.OnDialogResult {
    public final aFiscalParametersBEMATECHPANAMA owner;
    public CloseOnConfirmListener(aFiscalParametersBEMATECHPANAMA owner) {
        this.owner = owner;
    }
    @Override
    public void onResult(Object sender, Boolean result) {
        if (result) {
            if (owner.closeActions != null) owner.closeActions.onClose();
        }
    }
}
