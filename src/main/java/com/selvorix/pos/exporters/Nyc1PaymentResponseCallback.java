/*
 * Finishes a payment on the NYC1 terminal once it answers, working on the exporter held in the
 * enrollment check's outer field and on the context, flag, amount and reference that the check
 * carries. A String payload is treated as an error text and reported as PaymentError. Any other
 * payload goes through ProcessResponse, and the outcome is then read from transactionResult and
 * transactionResultExtendedText. A successful outcome is also sent to the cloud as a card payment
 * before it is reported. Each path dismisses the dialog before
 * PrefetchExporterPaymentCallBackResult is called.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.structs.payments.CardPaymentData;
import com.selvorix.pos.LanguageAppender;
import com.selvorix.pos.commons.persistence.cCore;

public class Nyc1PaymentResponseCallback implements cExporterADYENNYC1.ResponseCallback {
    public final PaymentEnrollmentCheckCallback enrollmentCheck;

    public Nyc1PaymentResponseCallback(final PaymentEnrollmentCheckCallback enrollmentCheck) {
        this.enrollmentCheck = enrollmentCheck;
    }

    @Override
    public void onResult(final int requestcode, final boolean resultOK, final Object data) {
        // The app is raised on every path, before any dialog is dismissed.
        enrollmentCheck.outer.bringToFront(enrollmentCheck.context);
        if (data instanceof String) {
            enrollmentCheck.outer.dismissDialog();
            enrollmentCheck.outer.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) data, requestcode, true);
        }
        else {
            // The checks below read transactionResult and transactionResultExtendedText after this
            // call, so it must come first.
            enrollmentCheck.outer.ProcessResponse(requestcode, resultOK, data, enrollmentCheck.flag);
            if (enrollmentCheck.outer.transactionResult == cExporterPaymentSkeleton.PaymentResult.Success) {
                // The payload is cast to PaymentResponse here; a null payload passes through the
                // cast as null.
                enrollmentCheck.outer.sendCardPaymentToCloud(enrollmentCheck.context, enrollmentCheck.amount, enrollmentCheck.outer.mGratuity, enrollmentCheck.reference, null, CardPaymentData.OperationKind.Payment, (cExporterADYENNYC1.PaymentResponse) data, null, enrollmentCheck.outer.infoExtra);
                enrollmentCheck.outer.dismissDialog();
                // With a payload, the last argument follows whether a printer is available and
                // enabled; with no payload it is true.
                if (data != null)
                    enrollmentCheck.outer.PrefetchExporterPaymentCallBackResult(enrollmentCheck.outer.transactionResult, enrollmentCheck.outer.transactionResultExtendedText, requestcode, enrollmentCheck.outer.isPrinterAvailableAndEnabled());
                else
                    enrollmentCheck.outer.PrefetchExporterPaymentCallBackResult(enrollmentCheck.outer.transactionResult, enrollmentCheck.outer.transactionResultExtendedText, requestcode, true);
            } else {
                enrollmentCheck.outer.dismissDialog();
                if (data != null) {
                    // When this holds, the localized I2_TRANSACTION_ERROR text is put in front of
                    // the existing extended text; otherwise the text is replaced by the
                    // master-language string alone.
                    if (pBasics.isNotNullAndEmpty(enrollmentCheck.outer.transactionResultExtendedText)) {
                        StringBuilder builder = new StringBuilder();
                        LanguageAppender.appendLocalized(cCore.INSTANCE, "I2_TRANSACTION_ERROR", builder, "\n");
                        enrollmentCheck.outer.transactionResultExtendedText = builder.append(enrollmentCheck.outer.transactionResultExtendedText).toString();
                    }
                    else
                        enrollmentCheck.outer.transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ERROR");
                    // This call uses the overload without the trailing boolean, unlike the other
                    // paths.
                    enrollmentCheck.outer.PrefetchExporterPaymentCallBackResult(enrollmentCheck.outer.transactionResult, enrollmentCheck.outer.transactionResultExtendedText, requestcode);
                } else {
                    enrollmentCheck.outer.PrefetchExporterPaymentCallBackResult(enrollmentCheck.outer.transactionResult, enrollmentCheck.outer.transactionResultExtendedText, requestcode, true);
                }
            }
        }
    }
}
