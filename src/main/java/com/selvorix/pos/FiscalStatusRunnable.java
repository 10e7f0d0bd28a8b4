/*
 * Finishes a successful fiscal transmission on the main thread for FiscalizeCompletionListener. It
 * shows a long warning toast when the status is WARNING, then continues post-fiscal finalization
 * with the payment, flag, number, common data and ticket that the listener holds.
 */
package com.selvorix.pos;

import com.selvorix.base.components.cComponentsCommon;
import com.selvorix.base.components.forms.inoutToast;
import com.selvorix.pos.fiscalization.Transmission;

public class FiscalStatusRunnable implements Runnable {

    public final Transmission.Status status;
    public final FiscalizeCompletionListener listener;

    public FiscalStatusRunnable(FiscalizeCompletionListener listener, Transmission.Status status) {

        this.listener = listener;
        this.status = status;

    }

    @Override
    public void run() {
        // OK goes straight to the continuation; only WARNING adds the toast first.
        if (status == Transmission.Status.WARNING) {
            inoutToast.ShowWarningLongToast(cComponentsCommon.INSTANCE.getMasterLanguageString("ENVIO_FISCAL_WARNING"));
        }

        this.listener.fastPayment.continueFinalizePostFiscal(
                this.listener.payment,
                this.listener.confirmed,
                this.listener.number,
                this.listener.common,
                this.listener.ticket);
    }
}
