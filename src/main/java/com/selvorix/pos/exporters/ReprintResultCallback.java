package com.selvorix.pos.exporters;

public class ReprintResultCallback implements cExporterADYEN.ResponseCallback {
    public final ReprintRunnable this$1;

    public ReprintResultCallback(ReprintRunnable reprintRunnable) {
        this.this$1 = reprintRunnable;
    }

    @Override
    public void onResult(int code, boolean success, Object result) {
        this.this$1.this$0.startActivityFromContext(this.this$1.val$view);
        this.this$1.this$0.dismissDialog();
        if (success) {
            this.this$1.this$0.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.Success, "", code, true);
        } else {
            // A failure result is cast to String; any other failure object type throws
            // ClassCastException.
            this.this$1.this$0.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.MessageError, (String) result, code, true);
        }
    }
}
