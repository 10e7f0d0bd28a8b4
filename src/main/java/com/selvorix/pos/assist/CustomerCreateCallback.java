/*
 * Handles the create-customer commit response: success marks the operation done and wakes the
 * waiting thread, while one specific server error carrying a proposed code triggers a second
 * commit with that code. Every other failure is reported as unsuccessful. Outcomes land in the
 * owner's operationSucceeded and operationPending fields, followed by a notify on its syncLock.
 * The owner is reached four parent links up, through the discounts, price-level and
 * card-before-post steps.
 */
package com.selvorix.pos.assist;

import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateCustomerCommit;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.cloud.commons.structs.cRestErrorCodeProposal;
import com.selvorix.cloud.commons.structs.setup.cCustomer;

public class CustomerCreateCallback implements cRestfulBase.RequestCallback {

    public final DiscountsLoadedCallback parent;
    /**
     * The customer that was committed; it is changed on retry so that the second commit carries
     * the proposed code.
     */
    public final cCustomer customer;

    public CustomerCreateCallback(DiscountsLoadedCallback parent, cCustomer customer) {
        this.parent = parent;
        this.customer = customer;
    }

    @Override
    public void onStep(String description) {

    }

    @Override
    public void onFinished(Object tag, cRestfulBase.RequestResultStatus status, Object result) {
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            // The flags are written before notify, so a thread woken on syncLock reads the final
            // outcome.
            this.parent.parent.parent.parent.operationSucceeded = true;
            this.parent.parent.parent.parent.operationPending = false;
            // Java requires holding the monitor to call notify; without this block the call throws
            // IllegalMonitorStateException.
            synchronized (this.parent.parent.parent.parent.syncLock) {
                this.parent.parent.parent.parent.syncLock.notify();
            }
        } else {
            // A failed response with a null body has no error to inspect, so it goes straight to
            // plain failure.
            if (result != null) {
                cRestError error = cRestfulBase.getError((String) result);
                if (error != null) {
                    // Only error 100 combined with code 127 leads to a retry; for example, error
                    // 100 with code 126 goes straight to failure.
                    if (error.error == 100 && error.code == 127) {
                        // Retry the commit with the code proposed by the server
                        cRestErrorCodeProposal proposal = cRestfulBase.getErrorCodeProposal(error.extra);
                        if (proposal != null) {
                            // assignedCode is updated before the retry starts, so it holds the
                            // proposed code even if that retry then fails.
                            this.parent.parent.parent.parent.assignedCode = proposal.proposal;
                            this.customer.code = proposal.proposal;
                            // The retry's outcome is reported by CustomerCommitRetryCallback,
                            // which does not retry again, so at most two create commits are sent.
                            new cRestfulCreateCustomerCommit(customer, cCloudCommon.getSelectedStore())
                                    .setRequestCallback(new CustomerCommitRetryCallback(this))
                                    .run();
                        } else {
                            this.parent.parent.parent.parent.operationSucceeded = false;
                            this.parent.parent.parent.parent.operationPending = false;
                            synchronized (this.parent.parent.parent.parent.syncLock) {
                                this.parent.parent.parent.parent.syncLock.notify();
                            }
                        }
                    } else {
                        this.parent.parent.parent.parent.operationSucceeded = false;
                        this.parent.parent.parent.parent.operationPending = false;
                        synchronized (this.parent.parent.parent.parent.syncLock) {
                            this.parent.parent.parent.parent.syncLock.notify();
                        }
                    }
                } else {
                    this.parent.parent.parent.parent.operationSucceeded = false;
                    this.parent.parent.parent.parent.operationPending = false;
                    synchronized (this.parent.parent.parent.parent.syncLock) {
                        this.parent.parent.parent.parent.syncLock.notify();
                    }
                }
            } else {
                this.parent.parent.parent.parent.operationSucceeded = false;
                this.parent.parent.parent.parent.operationPending = false;
                synchronized (this.parent.parent.parent.parent.syncLock) {
                    this.parent.parent.parent.parent.syncLock.notify();
                }
            }
        }
    }
}
