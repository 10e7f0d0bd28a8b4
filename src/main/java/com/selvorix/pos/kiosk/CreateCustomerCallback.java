/*
 * Handles the server's reply to a customer-creation request, the last step of the chain that
 * GetPriceLevelsCallback starts. On success, or on any failure it cannot recover from, it records
 * the outcome in the sales screen's IS_LAST_OPERATION_OK, clears OPERATION_IN_PROGRESS and wakes
 * one thread waiting on syncToken, if there is one. When the server rejects the code with error
 * 100 and code 127 and sends a proposal, it stores that code, puts it on the same customer and
 * submits again. The final signal then comes from CreateCustomerCommitCallback.
 */
package com.selvorix.pos.kiosk;

import com.selvorix.cloud.commons.cCloudCommon;
import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.restful.setup.upload.cRestfulCreateCustomerCommit;
import com.selvorix.cloud.commons.structs.cRestError;
import com.selvorix.cloud.commons.structs.cRestErrorCodeProposal;
import com.selvorix.cloud.commons.structs.setup.cCustomer;

public class CreateCustomerCallback implements cRestfulBase.RequestCallback {
    /**
     * The customer that was sent. Before a retry its code is changed in place, so the first
     * request and the retry share this one object.
     */
    public final cCustomer customer;
    /**
     * Link back up the chain. The sales screen is reached through
     * discountsCallback.priceLevelsCallback.sales.
     */
    public final GetDiscountsCallback discountsCallback;

    public CreateCustomerCallback(final GetDiscountsCallback discountsCallback, final cCustomer customer) {
        this.discountsCallback = discountsCallback;
        this.customer = customer;
    }

    @Override
    public void onStep(String message) {

    }

    @Override
    public void onFinished(Object caller, cRestfulBase.RequestResultStatus status, Object result) {
        // Both flags are set before the notify, so a thread woken from syncToken finds the outcome
        // already recorded.
        if (status == cRestfulBase.RequestResultStatus.Successful) {
            this.discountsCallback.priceLevelsCallback.sales.IS_LAST_OPERATION_OK = true;
            this.discountsCallback.priceLevelsCallback.sales.OPERATION_IN_PROGRESS = false;
            synchronized(this.discountsCallback.priceLevelsCallback.sales.syncToken) {
                // notify is called inside a synchronized block on the same object because calling
                // it without holding that monitor throws IllegalMonitorStateException.
                this.discountsCallback.priceLevelsCallback.sales.syncToken.notify();
            }
        } else {
            // A null result has no error body to read, so the else branch below treats it as a
            // plain failure.
            if (result != null) {
                // result is cast to String here. When getError returns null, this is handled as a
                // plain failure.
                cRestError error = cRestfulBase.getError((String) result);
                if (error == null) {
                    this.discountsCallback.priceLevelsCallback.sales.IS_LAST_OPERATION_OK = false;
                    this.discountsCallback.priceLevelsCallback.sales.OPERATION_IN_PROGRESS = false;
                    synchronized(this.discountsCallback.priceLevelsCallback.sales.syncToken) {
                        this.discountsCallback.priceLevelsCallback.sales.syncToken.notify();
                    }
                } else if (error.error == 100 && error.code == 127) {
                    // The server proposes a free customer code; retry the creation with it
                    cRestErrorCodeProposal proposal = cRestfulBase.getErrorCodeProposal(error.extra);
                    // Without a proposal there is no code to retry with, so the operation ends as
                    // failed.
                    if (proposal != null) {
                        // The proposed code is stored on the sales screen as
                        // CREATE_OPERATION_NEW_CODE and also written onto the customer before it
                        // is resent.
                        this.discountsCallback.priceLevelsCallback.sales.CREATE_OPERATION_NEW_CODE = proposal.proposal;
                        this.customer.code = this.discountsCallback.priceLevelsCallback.sales.CREATE_OPERATION_NEW_CODE;
                        cRestfulCreateCustomerCommit createCommit = new cRestfulCreateCustomerCommit(this.customer, cCloudCommon.getSelectedStore());
                        // The retry gets a CreateCustomerCommitCallback, not another instance of
                        // this class, so a second 100/127 reply ends the operation instead of
                        // retrying again.
                        createCommit.setRequestCallback(new CreateCustomerCommitCallback(this));
                        // This path sets no flags and sends no notify. The retry's callback does
                        // both.
                        createCommit.run();
                    } else {
                        this.discountsCallback.priceLevelsCallback.sales.IS_LAST_OPERATION_OK = false;
                        this.discountsCallback.priceLevelsCallback.sales.OPERATION_IN_PROGRESS = false;
                        synchronized(this.discountsCallback.priceLevelsCallback.sales.syncToken) {
                            this.discountsCallback.priceLevelsCallback.sales.syncToken.notify();
                        }
                    }
                } else {
                    // Any other server error ends the operation as failed, with no retry.
                    this.discountsCallback.priceLevelsCallback.sales.IS_LAST_OPERATION_OK = false;
                    this.discountsCallback.priceLevelsCallback.sales.OPERATION_IN_PROGRESS = false;
                    synchronized(this.discountsCallback.priceLevelsCallback.sales.syncToken) {
                        this.discountsCallback.priceLevelsCallback.sales.syncToken.notify();
                    }
                }
            } else {
                this.discountsCallback.priceLevelsCallback.sales.IS_LAST_OPERATION_OK = false;
                this.discountsCallback.priceLevelsCallback.sales.OPERATION_IN_PROGRESS = false;
                synchronized(this.discountsCallback.priceLevelsCallback.sales.syncToken) {
                    this.discountsCallback.priceLevelsCallback.sales.syncToken.notify();
                }
            }
        }
    }
}
