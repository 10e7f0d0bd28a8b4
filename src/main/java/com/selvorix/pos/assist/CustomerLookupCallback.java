/*
 * Handles the customer-by-code lookup for an edited card. On success it copies the server's id
 * onto the locally built customer and sends an update commit, whose result the next callback
 * reports. On failure it records the failure and wakes the owner's waiting thread.
 */
package com.selvorix.pos.assist;

import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulUpdateCustomerCommit;
import com.selvorix.cloud.commons.structs.setup.cCustomer;

public class CustomerLookupCallback implements cRestfulBase.RequestCallback {

    public final DiscountsLoadedCallback parent;
    public final cCustomer customer;

    public CustomerLookupCallback(DiscountsLoadedCallback parent, cCustomer customer) {
        this.parent = parent;
        this.customer = customer;
    }

    @Override
    public void onStep(String description) {

    }

    @Override
    public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object result) {
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            // The update is sent with the id returned by the lookup, replacing whatever id the
            // built customer had.
            this.customer.id = ((cCustomer)result).id;
            new cRestfulUpdateCustomerCommit(this.customer, cCloudCommon.getSelectedStore())
                    .setRequestCallback(new CustomerUpdateCommitCallback(this))
                    .run();
        } else {
            this.parent.parent.parent.parent.operationSucceeded = false;
            this.parent.parent.parent.parent.operationPending = false;
            synchronized (this.parent.parent.parent.parent.syncLock) {
                this.parent.parent.parent.parent.syncLock.notify();
            }
        }
    }
}
