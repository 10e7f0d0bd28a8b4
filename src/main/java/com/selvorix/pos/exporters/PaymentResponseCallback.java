/*
 * Finishes a card payment started by EnrollmentCheckCallback. It first returns to the activity
 * from the captured context. It then either reports an error string directly, or has the
 * exporter's ProcessResponse handle the reply before reading transactionResult and
 * transactionResultExtendedText. On success the payment is also sent to the cloud, and on failure
 * the text gets a localized transaction-error heading. Each path dismisses the dialog before
 * calling PrefetchExporterPaymentCallBackResult.
 */
package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.structs.payments.CardPaymentData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.LanguageAppender;

public class PaymentResponseCallback implements cExporterADYEN.ResponseCallback {
    public final EnrollmentCheckCallback enrollmentCheck;

    public PaymentResponseCallback(EnrollmentCheckCallback enrollmentCheck) {
        this.enrollmentCheck = enrollmentCheck;
    }

    @Override
    public void onResult(int code, boolean success, Object result) {
        this.enrollmentCheck.exporter.startActivityFromContext(this.enrollmentCheck.context);
        // A String result is taken as error text and reported as PaymentError with the given code,
        // skipping ProcessResponse entirely.
        if (result instanceof String) {
            this.enrollmentCheck.exporter.dismissDialog();
            this.enrollmentCheck.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) result, code, true);
            return;
        }
        this.enrollmentCheck.exporter.ProcessResponse(code, success, result, this.enrollmentCheck.offline);
        // The branch depends on the exporter's shared transactionResult, read after
        // ProcessResponse, not on the success argument.
        if (this.enrollmentCheck.exporter.transactionResult == cExporterPaymentSkeleton.PaymentResult.Success) {
            // On success result is cast to PaymentResponse; the gratuity sent is mGratuity from
            // the exporter, not the captured gratuity.
            this.enrollmentCheck.exporter.sendCardPaymentToCloud(this.enrollmentCheck.amount, this.enrollmentCheck.exporter.mGratuity, this.enrollmentCheck.reference, null, CardPaymentData.OperationKind.Payment, (cExporterADYEN.PaymentResponse) result, null, this.enrollmentCheck.exporter.infoExtra);
            this.enrollmentCheck.exporter.dismissDialog();
            // With a non-null result, the last argument comes from isPrinterAvailableAndEnabled;
            // with a null result it is true.
            if (result != null) {
                this.enrollmentCheck.exporter.PrefetchExporterPaymentCallBackResult(this.enrollmentCheck.exporter.transactionResult, this.enrollmentCheck.exporter.transactionResultExtendedText, code, this.enrollmentCheck.exporter.isPrinterAvailableAndEnabled());
            } else {
                this.enrollmentCheck.exporter.PrefetchExporterPaymentCallBackResult(this.enrollmentCheck.exporter.transactionResult, this.enrollmentCheck.exporter.transactionResultExtendedText, code, true);
            }
        } else {
            this.enrollmentCheck.exporter.dismissDialog();
            if (result != null) {
                // The localized I2_TRANSACTION_ERROR text, appended by LanguageAppender with "\n"
                // as its last argument, is placed before the existing extended text. The shared
                // field is then overwritten with the combined string.
                if (pBasics.isNotNullAndEmpty(this.enrollmentCheck.exporter.transactionResultExtendedText)) {
                    StringBuilder stringBuilder = new StringBuilder();
                    LanguageAppender.appendLocalized(cCore.INSTANCE, "I2_TRANSACTION_ERROR", stringBuilder, "\n");
                    stringBuilder.append(this.enrollmentCheck.exporter.transactionResultExtendedText);
                    this.enrollmentCheck.exporter.transactionResultExtendedText = stringBuilder.toString();
                } else {
                    this.enrollmentCheck.exporter.transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ERROR");
                }
                // This call passes no fourth argument, unlike every other report in this method.
                this.enrollmentCheck.exporter.PrefetchExporterPaymentCallBackResult(this.enrollmentCheck.exporter.transactionResult, this.enrollmentCheck.exporter.transactionResultExtendedText, code);
                return;
            }
            // A failure with a null result leaves the extended text as ProcessResponse left it.
            this.enrollmentCheck.exporter.PrefetchExporterPaymentCallBackResult(this.enrollmentCheck.exporter.transactionResult, this.enrollmentCheck.exporter.transactionResultExtendedText, code, true);
        }
    }
}
