package com.selvorix.pos.assist.fiscalparameters;

import com.selvorix.base.gateway.fpGatewayMessage;

/**
 * Dialog listener that runs the close actions when the dialog is confirmed.
 */
public class VmaxCloseOnConfirmListener implements fpGatewayMessage.OnDialogResult {
    /**
     * Gives access to the owner's closeActions at the moment the dialog answers, not when the
     * listener is created.
     */
    public final aFiscalParametersVMAX owner;

    /**
     * owner must not be null, because onResult reads its closeActions without a check.
     */
    public VmaxCloseOnConfirmListener(final aFiscalParametersVMAX owner) {
        this.owner = owner;
    }

    /**
     * A null ok throws on unboxing, because it is tested before closeActions.
     */
    @Override
    public void onResult(Object returnValue, Boolean ok) {
        // The close actions are skipped on a cancel and also when none are set.
        if (ok && owner.closeActions != null) {
            owner.closeActions.onClose();
        }
    }
}
