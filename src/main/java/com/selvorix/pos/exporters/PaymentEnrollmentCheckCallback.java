/*
 * Handles the reply to a store enrollment check made before a card sale. The check must have
 * succeeded and the returned status must say the store is enrolled. In that case it opens the
 * payment dialog, shows the locating messages, and passes the stored amount, gratuity, reference
 * and flag to sendPayment, with a Nyc1PaymentResponseCallback wrapping this object to take the
 * terminal's answer. Any other outcome ends the payment at once as a PaymentError with a localized
 * message and code -1.
 */
package com.selvorix.pos.exporters;

import android.content.Context;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.pay.cPayStoreStatus;
import com.selvorix.pos.commons.persistence.cCore;

public class PaymentEnrollmentCheckCallback implements cRestfulBase.RequestCallback {
    public final cExporterADYENNYC1 outer;
    public final double amount;
    public final Double gratuity;
    public final String reference;
    /**
     * Passed through unchanged to sendPayment; nothing in this class reads it.
     */
    public final boolean flag;
    public final Context context;

    public PaymentEnrollmentCheckCallback(final cExporterADYENNYC1 outer, final double amount, final Double gratuity, final String reference, final boolean flag, final Context context) {
        this.outer = outer;
        this.amount = amount;
        this.gratuity = gratuity;
        this.reference = reference;
        this.flag = flag;
        this.context = context;
    }

    @Override
    public void onStep(String step) {
    }

    @Override
    public void onFinished(Object idata, cRestfulBase.RequestResultStatus actualstatus, Object data) {
        if (outer.isFactoryPayStatusSuccess(actualstatus)) {
            cPayStoreStatus payStatus = outer.getFactoryPayStatus(data);
            // A null status is handled the same as a store that is not enrolled, so both end in
            // the STORE_PAY_NOT_ENROLLED error.
            if (payStatus != null && payStatus.isStoreEnrolled) {
                outer.showDialog();
                outer.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
                outer.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
                outer.sendPayment(amount, gratuity, reference, flag, new Nyc1PaymentResponseCallback(this));
            }
            else {
                outer.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("STORE_PAY_NOT_ENROLLED"), -1, true);
            }
        } else {
            outer.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("STORE_PAY_ERROR_CHECKING_ENROLLMENT"), -1, true);
        }
    }
}
