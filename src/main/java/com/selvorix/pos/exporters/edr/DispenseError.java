/*
 * Reports a failed dispense request to the Dispense callback with -1 and false. The message is the
 * localized payment error text, followed on a new line by the response body when a response came
 * back.
 */
package com.selvorix.pos.exporters.edr;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.edr.payCompleteComponents.cHttpPaymentResponse;

public class DispenseError implements Runnable {
    public final Dispense owner;
    public final cHttpPaymentResponse response;

    public DispenseError(Dispense owner, cHttpPaymentResponse response) {
        this.owner = owner;
        this.response = response;
    }

    @Override
    public void run() {
        String error = cCore.INSTANCE.getMasterLanguageString("EDR_ERROR_PAYMENT");
        if (response != null) error += "\n" + response.getResponse();
        owner.owner.SendResponseCallback(owner.callback, true, -1, false, error);
    }
}
