/*
 * Routes a payment response from the exporter to the final result report. MQTT-flagged responses
 * end as PaymentError when they are a String, or else go through ProcessResponse and forward the
 * result it sets. Other responses either end at once with PaymentError for code -2, or first go
 * through notifyPaymentCompletion, with ErrorResultCallback reporting afterwards. Each direct path
 * dismisses the dialog before reporting.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;

import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public class ResponseHandler implements cExporterEDRAUTOMATED.ResponseCallback {
    public final cExporterEDRAUTOMATED exporter;
    public final Context context;
    /**
     * Passed unchanged to ProcessResponse as its last argument.
     */
    public final boolean rrForMonitor;

    public ResponseHandler(final cExporterEDRAUTOMATED exporter,
                    final Context context,
                    final boolean rrForMonitor) {
        this.exporter = exporter;
        this.context = context;
        this.rrForMonitor = rrForMonitor;
    }

    @Override
    public void onResult(int iResponse, boolean bNotifyResponseOverMQTT, Object response) {
        if (bNotifyResponseOverMQTT) {
            // A String response is taken as the error text, so it bypasses ProcessResponse.
            if (response instanceof String) {
                exporter.dismissDialog();
                exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) response, iResponse, true);
            } else {
                // ProcessResponse must run first, because it sets transactionResult and
                // transactionResultExtendedText, which the calls below read.
                exporter.ProcessResponse(iResponse, bNotifyResponseOverMQTT, response, rrForMonitor);
                // Success and every other result take the same dismiss-then-report steps. The
                // reported result is transactionResult itself, so a non-success value is passed on
                // as set rather than as PaymentError.
                if (exporter.transactionResult == cExporterPaymentSkeleton.PaymentResult.Success) {
                    exporter.dismissDialog();
                    if (response != null) {
                        exporter.PrefetchExporterPaymentCallBackResult(
                                exporter.transactionResult,
                                exporter.transactionResultExtendedText,
                                iResponse,
                                true
                        );
                    } else {
                        exporter.PrefetchExporterPaymentCallBackResult(
                                exporter.transactionResult,
                                exporter.transactionResultExtendedText,
                                iResponse,
                                true
                        );
                    }
                } else {
                    exporter.dismissDialog();
                    if (response != null) {
                        exporter.PrefetchExporterPaymentCallBackResult(
                                exporter.transactionResult,
                                exporter.transactionResultExtendedText,
                                iResponse,
                                true
                        );
                    } else {
                        exporter.PrefetchExporterPaymentCallBackResult(
                                exporter.transactionResult,
                                exporter.transactionResultExtendedText,
                                iResponse,
                                true
                        );
                    }
                }
            }
        } else {
            // Code -2 ends at once with PaymentError; response is cast to String, so here it must
            // be a String or null.
            if (iResponse == -2) {
                exporter.dismissDialog();
                exporter.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, (String) response, iResponse, true);
            } else {
                // Any other code first notifies payment completion with the response text. Only
                // when that finishes does ErrorResultCallback report PaymentError with this
                // response and code.
                exporter.notifyPaymentCompletion(context, true, (String) response, new ErrorResultCallback(this, response, iResponse));
            }
        }
    }
}
