/*
 * Finishes a refund once the terminal answers. It brings the app back to the front, closes the
 * dialog, and then each branch reports exactly one result through
 * PrefetchExporterPaymentCallBackResult.
 */
package com.selvorix.pos.exporters;

import com.selvorix.cloud.commons.structs.payments.CardPaymentData;

public class RefundResponseCallback implements cExporterADYENNYC1.ResponseCallback {
    public final RefundEnrollmentCheckCallback enrollmentCheck;

    public RefundResponseCallback(final RefundEnrollmentCheckCallback enrollmentCheck) {
        this.enrollmentCheck = enrollmentCheck;
    }

    @Override
    public void onResult(final int requestcode, final boolean resultOK, final Object data) {
        enrollmentCheck.outer.bringToFront(enrollmentCheck.context);
        enrollmentCheck.outer.dismissDialog();
        // A String payload is taken as an error text and shown as a PaymentError whatever resultOK
        // says.
        if (data instanceof String) {
            enrollmentCheck.outer.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) data, requestcode,true);
        }
        else {
            if (resultOK) {
                // transactionResult is read only after ProcessResponse has run on this response,
                // so these two steps must stay in this order.
                enrollmentCheck.outer.ProcessResponse(requestcode, resultOK, data);
                if (enrollmentCheck.outer.transactionResult == cExporterPaymentSkeleton.PaymentResult.Success) {
                    // A successful refund is recorded in the cloud before success is reported,
                    // with a zero tip, the Refund kind and data cast to PaymentResponse.
                    enrollmentCheck.outer.sendCardPaymentToCloud(enrollmentCheck.context, enrollmentCheck.outer.mAmount, 0D, null, enrollmentCheck.reference, CardPaymentData.OperationKind.Refund, (cExporterADYENNYC1.PaymentResponse)data, enrollmentCheck.payment, enrollmentCheck.outer.infoExtra);
                    enrollmentCheck.outer.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", requestcode, true);
                }
                else
                    enrollmentCheck.outer.PrefetchExporterPaymentCallBackResult(enrollmentCheck.outer.transactionResult, enrollmentCheck.outer.transactionResultExtendedText, requestcode);
            }
            else
                enrollmentCheck.outer.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Denied, "", requestcode, true);
        }
    }
}
