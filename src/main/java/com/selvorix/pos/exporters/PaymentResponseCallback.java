package com.selvorix.pos.exporters;

import com.selvorix.base.common.pBasics;
import com.selvorix.cloud.commons.structs.payments.CardPaymentData;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.LanguageAppender;

public class PaymentResponseCallback implements cExporterADYEN.ResponseCallback {
    public final EnrollmentCheckCallback this$1;

    public PaymentResponseCallback(EnrollmentCheckCallback enrollmentCheckCallback) {
        this.this$1 = enrollmentCheckCallback;
    }

    @Override
    public void onResult(int code, boolean success, Object result) {
        // Marks the operation finished before any branch so every outcome, including errors,
        // releases it.
        this.this$1.this$0.startActivityFromContext(this.this$1.val$view);
        // A String result is an error message, not a terminal response; it is reported as-is and
        // skips ProcessResponse.
        if (result instanceof String) {
            this.this$1.this$0.dismissDialog();
            this.this$1.this$0.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) result, code, true);
            return;
        }
        this.this$1.this$0.ProcessResponse(code, success, result, this.this$1.val$offline);
        // transactionResult is the value ProcessResponse has just set, so this check depends on
        // the call above.
        if (this.this$1.this$0.transactionResult == cExporterPaymentSkeleton.PaymentResult.Success) {
            // On success result is cast to PaymentResponse; the gratuity sent is mGratuity from
            // the exporter, not the captured val$_gratuity.
            this.this$1.this$0.sendCardPaymentToCloud(this.this$1.val$_amount, this.this$1.this$0.mGratuity, this.this$1.val$_reference, null, CardPaymentData.OperationKind.Payment, (cExporterADYEN.PaymentResponse) result, null, this.this$1.this$0.infoExtra);
            this.this$1.this$0.dismissDialog();
            // With a response present, the last flag follows printer availability; with none, it
            // is always true.
            if (result != null) {
                this.this$1.this$0.PrefetchExporterPaymentCallBackResult(this.this$1.this$0.transactionResult, this.this$1.this$0.transactionResultExtendedText, code, this.this$1.this$0.isPrinterAvailableAndEnabled());
            } else {
                this.this$1.this$0.PrefetchExporterPaymentCallBackResult(this.this$1.this$0.transactionResult, this.this$1.this$0.transactionResultExtendedText, code, true);
            }
        } else {
            this.this$1.this$0.dismissDialog();
            if (result != null) {
                // Prefixes the terminal's own error text with the localized transaction-error
                // heading on its own line, for example "heading\ndetail".
                if (pBasics.isNotNullAndEmpty(this.this$1.this$0.transactionResultExtendedText)) {
                    cExporterADYEN cexporteradyen = this.this$1.this$0;
                    StringBuilder stringBuilder = new StringBuilder();
                    LanguageAppender.appendLocalized(cCore.INSTANCE, "I2_TRANSACTION_ERROR", stringBuilder, "\n");
                    stringBuilder.append(this.this$1.this$0.transactionResultExtendedText);
                    cexporteradyen.transactionResultExtendedText = stringBuilder.toString();
                } else {
                    this.this$1.this$0.transactionResultExtendedText = cCore.INSTANCE.getMasterLanguageString("I2_TRANSACTION_ERROR");
                }
                // Uses the three-argument overload here, unlike the other result paths.
                this.this$1.this$0.PrefetchExporterPaymentCallBackResult(this.this$1.this$0.transactionResult, this.this$1.this$0.transactionResultExtendedText, code);
                return;
            }
            this.this$1.this$0.PrefetchExporterPaymentCallBackResult(this.this$1.this$0.transactionResult, this.this$1.this$0.transactionResultExtendedText, code, true);
        }
    }
}
