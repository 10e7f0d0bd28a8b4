/*
 * Receives the outcome of a payment run through cExporterEDRPAYCOMPLETE and turns it into a final
 * payment result. onResult chooses among four cases: a successful call whose result is a String,
 * other successful calls, result code -2, and any other failure. In the first three it dismisses
 * the exporter's dialog and reports through PrefetchExporterPaymentCallBackResult. In the last it
 * hands off to showErrorMessage with a PaymentErrorCallback.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;

import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public class PaymentResponseHandler implements cExporterEDRPAYCOMPLETE.ResponseCallback {
    public final cExporterEDRPAYCOMPLETE exporter;
    public final Context context;
    /**
     * Passed to ProcessResponse as its last argument.
     */
    public final boolean flag;

    public PaymentResponseHandler(cExporterEDRPAYCOMPLETE exporter, Context context, boolean flag) {
        this.exporter = exporter;
        this.context = context;
        this.flag = flag;
    }

    @Override
    public void onResult(int resultadoPago, boolean success, Object result) {
        if (success) {
            // A String result, even when success is true, is reported as PaymentError with that
            // string as the message.
            if (result instanceof String) {
                this.exporter.dismissDialog();
                this.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) result, resultadoPago,true);
                return;
            } else {
                this.exporter.ProcessResponse(resultadoPago, success, result,flag);
                // This check comes after ProcessResponse has been given the response. The status
                // and text that are reported come from the exporter's transactionResult and
                // transactionResultExtendedText, not from result itself.
                if (this.exporter.transactionResult == cExporterPaymentSkeleton.PaymentResult.Success) {

                    this.exporter.dismissDialog();
                    if (result!=null) {
                        this.exporter.PrefetchExporterPaymentCallBackResult(exporter.transactionResult, exporter.transactionResultExtendedText, resultadoPago,true);

                    } else {
                        this.exporter.PrefetchExporterPaymentCallBackResult(exporter.transactionResult, exporter.transactionResultExtendedText, resultadoPago,true);
                    }

                } else {
                    this.exporter.dismissDialog();
                    if (result!=null) {
                        this.exporter.PrefetchExporterPaymentCallBackResult(exporter.transactionResult, exporter.transactionResultExtendedText, resultadoPago,true);
                    } else {
                        this.exporter.PrefetchExporterPaymentCallBackResult(exporter.transactionResult, exporter.transactionResultExtendedText, resultadoPago,true);
                    }
                }
            }
        } else if (resultadoPago == -2) {
            this.exporter.dismissDialog();
            // Result is cast to String here, so for code -2 it must be a String or null.
            this.exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) result, resultadoPago,true);
        } else {
            // Any other failure shows the error message to the user and passes result and the result
            // code on to PaymentErrorCallback.
            this.exporter.showErrorMessage(this.context, true, (String) result, new PaymentErrorCallback(this, result, resultadoPago));
        }
    }
}
