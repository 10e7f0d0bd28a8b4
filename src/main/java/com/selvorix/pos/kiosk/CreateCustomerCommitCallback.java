/*
 * Finishes a customer creation that was retried with a code the server proposed. Whatever the
 * status, it records success or failure on the sales screen, clears OPERATION_IN_PROGRESS and
 * wakes one thread waiting on syncToken. It never retries again.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.cloud.commons.restful.cRestfulBase;

public class CreateCustomerCommitCallback implements cRestfulBase.RequestCallback {
    public final CreateCustomerCallback createCallback;

    public CreateCustomerCommitCallback(final CreateCustomerCallback createCallback) {
        this.createCallback = createCallback;
    }

    @Override
    public void onStep(String message) {

    }

    @Override
    public void onFinished(Object caller, cRestfulBase.RequestResultStatus status, Object result) {
        // Any status other than Successful counts as failure. The result body is not read.
        this.createCallback.discountsCallback.priceLevelsCallback.sales.IS_LAST_OPERATION_OK = status == cRestfulBase.RequestResultStatus.Successful;
        this.createCallback.discountsCallback.priceLevelsCallback.sales.OPERATION_IN_PROGRESS = false;
        synchronized(this.createCallback.discountsCallback.priceLevelsCallback.sales.syncToken) {
            this.createCallback.discountsCallback.priceLevelsCallback.sales.syncToken.notify();
        }
    }
}
