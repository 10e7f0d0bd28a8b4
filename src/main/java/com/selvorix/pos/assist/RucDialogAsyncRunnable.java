/*
 * Main-thread step posted by RucDialogResultListener. When the answer is true, it creates the
 * customer from the RUC lookup response and then calls methodUnboundOkNotOverride with the
 * lookup's sender and editor. A false answer does nothing.
 */
package com.selvorix.pos.assist;

import com.selvorix.base.common.psCommon;

public class RucDialogAsyncRunnable implements Runnable {
    public final RucDialogResultListener listener;
    public final Boolean success;

    public RucDialogAsyncRunnable(RucDialogResultListener listener, Boolean success) {
        this.listener = listener;
        this.success = success;
    }

    @Override
    public void run() {
        psCommon.INSTANCE.getContext();
        if (success.booleanValue()) {
            listener.lookup.owner.CreateCustomer(listener.response);
            listener.lookup.owner.methodUnboundOkNotOverride(listener.lookup.sender, listener.lookup.editor);
        }
    }
}
