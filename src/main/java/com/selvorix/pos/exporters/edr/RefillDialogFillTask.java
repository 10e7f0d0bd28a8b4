/*
 * Asks the owner to complete the refill with the prompt's context, answering through a cancel
 * callback that links back to this task.
 */
package com.selvorix.pos.exporters.edr;

public class RefillDialogFillTask implements Runnable {

    public final RefillConfirmHandler confirm;

    public RefillDialogFillTask(RefillConfirmHandler refillConfirmHandler) {
        confirm = refillConfirmHandler;
    }

    @Override
    public void run() {
        confirm.prompt.owner.doFillComplete(confirm.prompt.context, new RefillCancelCallback(this));
    }
}
