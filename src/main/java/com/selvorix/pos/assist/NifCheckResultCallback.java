/*
 * Turns the card's answer about an existing NIF into the action's result: completed(true) when the
 * save may continue, and completed(false) when doNotContinue is set.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.data.fpGenericData;

public class NifCheckResultCallback implements aCustomers.aCustomerCard.INifAlreadyExistsCallback {

    public final FiscalCustomerDialogResult dialogResult;
    public final fpGenericData.IPrefetchAction action;

    public NifCheckResultCallback(
            FiscalCustomerDialogResult dialogResult,
            fpGenericData.IPrefetchAction action
    ) {
        this.dialogResult = dialogResult;
        this.action = action;
    }

    @Override
    public void onResult(boolean doNotContinue) {
        // With no action supplied, neither answer has any effect.
        if (!doNotContinue) {
            if (action != null) {
                action.completed(true);
            }
        } else {
            if (action != null) {
                action.completed(false);
            }
        }
    }

}
