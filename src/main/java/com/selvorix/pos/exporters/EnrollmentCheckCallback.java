/*
 * Handles the answer to a store-enrollment check made before a card payment. When the request
 * succeeded and the returned status says the store is enrolled, it opens the exporter's dialog and
 * sends the payment with the captured amount, gratuity, reference and offline flag. It hands
 * itself to a PaymentResponseCallback, which reads these public final fields when the payment
 * reply arrives. Any other outcome reports PaymentError with code -1 through the exporter.
 */
package com.selvorix.pos.exporters;

import android.content.Context;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.pay.cPayStoreStatus;
import com.selvorix.pos.commons.persistence.cCore;

public class EnrollmentCheckCallback implements cRestfulBase.RequestCallback {
    public final double amount;
    public final Double gratuity;
    public final String reference;
    public final boolean offline;
    public final cExporterADYEN exporter;
    public final Context context;

    public EnrollmentCheckCallback(cExporterADYEN exporter, double amount, Double gratuity, String reference, boolean offline, Context context) {
        this.exporter = exporter;
        this.amount = amount;
        this.gratuity = gratuity;
        this.reference = reference;
        this.offline = offline;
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
            // A null status is treated the same as a store that is not enrolled, so both produce
            // the STORE_PAY_NOT_ENROLLED message.
            if (storeStatus != null && storeStatus.isStoreEnrolled) {
                this.exporter.showDialog();
                // The dialog is shown and both status lines are set before sendPayment is called.
                this.exporter.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
                this.exporter.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
                this.exporter.sendPayment(this.amount, this.gratuity, this.reference, this.offline, new PaymentResponseCallback(this));
            } else {
                this.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("STORE_PAY_NOT_ENROLLED"), -1, true);
            }
        } else {
            // Reached when the enrollment request itself failed, as distinct from a store that is
            // reported as not enrolled.
            this.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("STORE_PAY_ERROR_CHECKING_ENROLLMENT"), -1, true);
        }
    }
}
