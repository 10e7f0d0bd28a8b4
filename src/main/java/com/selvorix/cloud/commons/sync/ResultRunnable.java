/*
 * Decides on the main thread what follows one finished request in the chain its owner describes.
 */
package com.selvorix.cloud.commons.sync;

import com.selvorix.cloud.commons.restful.cRestfulBase;

public class ResultRunnable implements Runnable {
    public final AdditionalChangeCallback owner;
    public final cRestfulBase.RequestResultStatus status;

    public ResultRunnable(AdditionalChangeCallback owner, cRestfulBase.RequestResultStatus status) {
        this.owner = owner;
        this.status = status;
    }

    @Override
    public void run() {
        switch (status) {
            case Successful: {
                // On success with items left, the job is asked to process the next index. For
                // example, with 3 items, index 1 moves on to index 2, while index 2 only runs
                // completion.
                if (owner.index < owner.items.size() - 1)
                    owner.job.processAdditionalExternalOrderChangeStatus(owner.items, owner.index + 1, owner.key, owner.completion);
                else {
                    if (owner.completion != null)
                        owner.completion.completed();
                }
                break;
            }
            // An error stops the chain at once, so later items are not processed. Completion is
            // still reported. Any other status neither advances nor completes.
            case Error: {
                if (owner.completion != null)
                    owner.completion.completed();
                break;
            }
            default:
                break;
        }
    }
}
