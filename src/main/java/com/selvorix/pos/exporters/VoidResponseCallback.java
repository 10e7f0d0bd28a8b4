package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.structs.payments.CardPaymentData;

/**
 * Handles the terminal answer to a void and reports a refund to the cloud only when it succeeded.
 */
public class VoidResponseCallback implements cExporterADYEN.ResponseCallback {
    public final VoidEnrollmentCallback this$1;

    public VoidResponseCallback(VoidEnrollmentCallback voidEnrollmentCallback) {
        this.this$1 = voidEnrollmentCallback;
    }

    @Override
    public void onResult(int code, boolean success, Object result) {
        this.this$1.this$0.startActivityFromContext(this.this$1.val$view);
        // The dialog is closed before any branch, so every outcome hides it exactly once.
        this.this$1.this$0.dismissDialog();
        if (result instanceof String) {
            this.this$1.this$0.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) result, code, true);
        } else if (success) {
            this.this$1.this$0.ProcessResponse(code, true, result);
            if (this.this$1.this$0.transactionResult == cExporterPaymentSkeleton.PaymentResult.Success) {
                // Recorded as a refund with zero gratuity, linked to the previous payment and its
                // reference.
                this.this$1.this$0.sendCardPaymentToCloud(this.this$1.this$0.mAmount, 0.0d, null, this.this$1.val$reference, CardPaymentData.OperationKind.Refund, (cExporterADYEN.PaymentResponse) result, this.this$1.val$previousPayment, this.this$1.this$0.infoExtra);
                // A successful void reports an empty message rather than
                // transactionResultExtendedText.
                this.this$1.this$0.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", code, true);
            } else {
                this.this$1.this$0.PrefetchExporterPaymentCallBackResult(this.this$1.this$0.transactionResult, this.this$1.this$0.transactionResultExtendedText, code);
            }
        } else {
            // An unsuccessful non-String result is reported as Denied without calling
            // ProcessResponse.
            this.this$1.this$0.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Denied, "", code, true);
        }
    }
}
