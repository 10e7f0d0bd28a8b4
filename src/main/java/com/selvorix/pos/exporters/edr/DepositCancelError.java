/*
 * Reports a failed deposit-cancel request to DepositCancel's callback. The message is the
 * localized payment error text, followed on a new line by the response body when a response
 * exists.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentResponse;

public class DepositCancelError implements Runnable {
    public final DepositCancel owner;
    public final cHttpPaymentResponse response;

    public DepositCancelError(DepositCancel owner, cHttpPaymentResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        String error = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT");
        if (response != null) error += "\n" + response.getResponse();
        // Uses the exporter and callback stored on the DepositCancel that posted this, and passes
        // -1 and false along with the text.
        owner.owner.SendResponseCallback(owner.callback, true, -1, false, error);
    }
}
