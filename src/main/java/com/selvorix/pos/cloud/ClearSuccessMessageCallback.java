/*
 * Runs when the user dismisses the deletion-success message, and continues to the final selection
 * stage with the company first chosen; FinalStageCallback handles that result.
 */
package com.selvorix.pos.cloud;

import com.selvorix.base.common.pMessage;

public class ClearSuccessMessageCallback implements pMessage.OnMessageCallback {
    public final ClearTicketsTaskCallback enclosing;

    public ClearSuccessMessageCallback(ClearTicketsTaskCallback enclosing) {
        this.enclosing = enclosing;
    }

    @Override
    public void MessageCallback() {
        pCompanyAndStorePageSelectCompanyActivity.gotoSelectCompanyFinalStage(enclosing.enclosing.enclosing.enclosing.favorite, new FinalStageCallback(this));
    }
}
