/*
 * Handles the reply to a store enrollment check made before a refund, which is sent to the
 * terminal as a void. An enrolled store gets the dialog with voiding messages and a sendVoid call
 * whose answer goes to a RefundResponseCallback holding this object; that callback reads
 * reference, payment and context back from here. A failed check, or a missing or unenrolled
 * status, ends the operation as a PaymentError with code -1.
 */
package com.selvorix.pos.exporters;

import android.content.Context;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.pay.cPayStoreStatus;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;

public class RefundEnrollmentCheckCallback implements cRestfulBase.RequestCallback {
    public final cExporterADYENNYC1 outer;
    public final String reference;
    public final cTicket.PaymentStructCommon payment;
    public final Context context;

    public RefundEnrollmentCheckCallback(final cExporterADYENNYC1 outer, final String reference, final cTicket.PaymentStructCommon payment, final Context context) {
        this.outer = outer;
        this.reference = reference;
        this.payment = payment;
        this.context = context;
    }

    @Override
    public void onStep(String step) {

    }

    @Override
    public void onFinished(Object idata, cRestfulBase.RequestResultStatus actualstatus, Object data) {
        if (outer.isFactoryPayStatusSuccess(actualstatus)) {
            cPayStoreStatus payStatus = outer.getFactoryPayStatus(data);
            if (payStatus != null && payStatus.isStoreEnrolled) {
                outer.showDialog();
                outer.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
                outer.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
                // The amount sent is the exporter's mAmount field, not a value held by this
                // callback, so mAmount must already be set when the check returns.
                outer.sendVoid(outer.mAmount, reference, payment, new RefundResponseCallback(this));
            } else {
                outer.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("STORE_PAY_NOT_ENROLLED"), -1, true);
            }
        } else {
            outer.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("STORE_PAY_ERROR_CHECKING_ENROLLMENT"), -1, true);
        }
    }
}
