/*
 * Finishes an automatic payment on the EDR VNE exporter from the terminal's answer, using the
 * context and process flag given when it was built. A failed answer with code -2 is reported at
 * once. Any other failure first goes through postCompletionAction, with a CompletionCallback that
 * keeps this object, the payload and the code for the later error report. A successful answer with
 * a String payload is reported as PaymentError. Any other successful answer goes through
 * ProcessResponse and is reported from transactionResult and its extended text.
 */
package com.selvorix.pos.exporters.edr;

import android.content.Context;

import com.selvorix.pos.exporters.cExporterPaymentSkeleton;

public class AutoPaymentResultCallback implements cExporterEDRVNE.ResponseCallback {
    public final cExporterEDRVNE exporter;
    public final Context context;
    public final boolean processFlag;

    public AutoPaymentResultCallback(cExporterEDRVNE exporter,
                          Context ctx,
                          boolean processFlag) {
        this.exporter = exporter;
        this.context = ctx;
        this.processFlag = processFlag;
    }

    @Override
    public void onResult(int code, boolean success, Object data) {
        // fallo: con -2 se termina en el acto, si no se avisa antes
        if (!success) {
            // Code -2 skips the completion action: the dialog is dismissed and the payload, read
            // as a String, becomes the error text.
            if (code == -2) {
                exporter.dismissDialog();
                exporter.PrefetchExporterPaymentCallBackResult(
                        cExporterPaymentSkeleton.PaymentResult.PaymentError,
                        (String) data,
                        code,
                        true
                );
                return;
            }
            // Reporting is left to the CompletionCallback, whose error runnable reports
            // PaymentError with this same payload and code.
            exporter.postCompletionAction(context, true, (String) data,
                    new CompletionCallback(this, data, code));
            return;
        }

        // éxito pero data es String → error lógico
        if (data instanceof String) {
            exporter.dismissDialog();
            exporter.PrefetchExporterPaymentCallBackResult(
                    cExporterPaymentSkeleton.PaymentResult.PaymentError,
                    (String) data,
                    code,
                    true
            );
            return;
        }

        // Paso a ProcessResponse
        exporter.ProcessResponse(code, success, data, processFlag);

        // Whatever transactionResult holds, the dialog is dismissed and the result is reported
        // with true as the last argument; both branches and both payload cases end in the same
        // call.
        if (exporter.transactionResult ==
                cExporterPaymentSkeleton.PaymentResult.Success) {
            exporter.dismissDialog();
            if (data != null) {
                exporter.PrefetchExporterPaymentCallBackResult(
                        exporter.transactionResult, exporter.transactionResultExtendedText, code, true);
            } else {
                exporter.PrefetchExporterPaymentCallBackResult(
                        exporter.transactionResult, exporter.transactionResultExtendedText, code, true);
            }
        } else {
            exporter.dismissDialog();
            if (data != null) {
                exporter.PrefetchExporterPaymentCallBackResult(
                        exporter.transactionResult, exporter.transactionResultExtendedText, code, true);
            } else {
                exporter.PrefetchExporterPaymentCallBackResult(
                        exporter.transactionResult, exporter.transactionResultExtendedText, code, true);
            }
        }
    }
}
