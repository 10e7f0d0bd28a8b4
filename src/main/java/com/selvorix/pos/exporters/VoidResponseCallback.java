/*
 * Finishes a void started by VoidEnrollmentCallback. After returning to the activity and
 * dismissing the dialog, it reports a String result as PaymentError and an unsuccessful reply as
 * Denied with empty text. Otherwise it runs ProcessResponse and acts on the exporter's
 * transactionResult.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.structs.payments.CardPaymentData;

public class VoidResponseCallback implements cExporterADYEN.ResponseCallback {
    public final VoidEnrollmentCallback voidEnrollment;

    public VoidResponseCallback(VoidEnrollmentCallback voidEnrollment) {
        this.voidEnrollment = voidEnrollment;
    }

    @Override
    public void onResult(int code, boolean success, Object result) {
        this.voidEnrollment.exporter.startActivityFromContext(this.voidEnrollment.context);
        this.voidEnrollment.exporter.dismissDialog();
        if (result instanceof String) {
            this.voidEnrollment.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) result, code, true);
        } else if (success) {
            this.voidEnrollment.exporter.ProcessResponse(code, true, result);
            // Only a Success outcome is recorded in the cloud, as a Refund with result cast to
            // PaymentResponse. It uses gratuity 0.0, a null third argument and this void's
            // reference in fourth place, the reverse of the payment path.
            if (this.voidEnrollment.exporter.transactionResult == cExporterPaymentSkeleton.PaymentResult.Success) {
                this.voidEnrollment.exporter.sendCardPaymentToCloud(this.voidEnrollment.exporter.mAmount, 0.0d, null, this.voidEnrollment.reference, CardPaymentData.OperationKind.Refund, (cExporterADYEN.PaymentResponse) result, this.voidEnrollment.previousPayment, this.voidEnrollment.exporter.infoExtra);
                this.voidEnrollment.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", code, true);
            } else {
                // This call omits the fourth argument that the other branches pass.
                this.voidEnrollment.exporter.PrefetchExporterPaymentCallBackResult(this.voidEnrollment.exporter.transactionResult, this.voidEnrollment.exporter.transactionResultExtendedText, code);
            }
        } else {
            this.voidEnrollment.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Denied, "", code, true);
        }
    }
}
