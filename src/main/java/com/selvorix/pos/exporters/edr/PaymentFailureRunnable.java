/*
 * Reports a failed payment request to the deposit's callback with code -1 and success false, using
 * the localized payment-error text plus the raw response body on a new line when a response
 * exists.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentResponse;

public class PaymentFailureRunnable implements Runnable {
    private final DepositStart owner;
    private final cHttpPaymentResponse response;

    public PaymentFailureRunnable(DepositStart owner, cHttpPaymentResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        cCore core = cCore.INSTANCE;
        String errorMsg = core.getMasterLanguageString("EDR_ERROR_PAYMENT");

        if (response != null) {
            errorMsg = errorMsg + "\n" + response.getResponse();
        }

        // Both the sender and the callback come from the DepositStart that created this runnable.
        owner.owner.SendResponseCallback(
                owner.callback,
                true,
                -1,
                false,
                errorMsg
        );
    }
}
