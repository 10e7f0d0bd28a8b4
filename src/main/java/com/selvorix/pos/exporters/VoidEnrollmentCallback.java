/*
 * Handles the answer to a store-enrollment check made before voiding a card payment, following the
 * same shape as EnrollmentCheckCallback. If the request succeeded and the returned status says the
 * store is enrolled, it shows the voiding dialog and starts the exporter's void flow for the
 * previous payment. That flow reports to a VoidResponseCallback, which reads the reference,
 * previous payment and context from this object. Otherwise it reports PaymentError with code -1
 * and a not-enrolled or checking-error message.
 */
package com.selvorix.pos.exporters;

import android.content.Context;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.pay.cPayStoreStatus;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;

public class VoidEnrollmentCallback implements cRestfulBase.RequestCallback {
    public final cTicket.PaymentStructCommon previousPayment;
    public final String reference;
    public final cExporterADYEN exporter;
    public final Context context;

    public VoidEnrollmentCallback(cExporterADYEN exporter, String reference, cTicket.PaymentStructCommon previousPayment, Context context) {
        this.exporter = exporter;
        this.reference = reference;
        this.previousPayment = previousPayment;
        this.context = context;
    }

    @Override
    public void onStep(String step) {
    }

    @Override
    public void onFinished(Object data, cRestfulBase.RequestResultStatus status, Object result) {
        cPayStoreStatus storeStatus;
        if (this.exporter.isFactoryPayStatusSuccess(status)) {
            storeStatus = this.exporter.getFactoryPayStatus(result);
            // A null status is handled the same as a store that is not enrolled.
            if (storeStatus != null && storeStatus.isStoreEnrolled) {
                this.exporter.showDialog();
                this.exporter.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
                this.exporter.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
                // The amount is read from the exporter's mAmount when the check finishes rather
                // than captured here, so whatever value the exporter holds at that moment is
                // passed.
                this.exporter.startVoidFlow(this.exporter.mAmount, this.reference, this.previousPayment, new VoidResponseCallback(this));
            } else {
                this.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("STORE_PAY_NOT_ENROLLED"), -1, true);
            }
        } else {
            this.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("STORE_PAY_ERROR_CHECKING_ENROLLMENT"), -1, true);
        }
    }
}
