package com.selvorix.pos.exporters;

import android.content.Context;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.pay.cPayStoreStatus;
import com.selvorix.pos.commons.persistence.cCore;

/**
 * Runs the payment only after the store is confirmed enrolled; a request failure and a
 * non-enrolled store report different errors.
 */
public class EnrollmentCheckCallback implements cRestfulBase.RequestCallback {
    public final double val$_amount;
    public final Double val$_gratuity;
    public final String val$_reference;
    public final boolean val$offline;
    public final cExporterADYEN this$0;
    public final Context val$view;

    public EnrollmentCheckCallback(cExporterADYEN this$0, double d, Double d2, String str, boolean z, Context context) {
        this.this$0 = this$0;
        this.val$_amount = d;
        this.val$_gratuity = d2;
        this.val$_reference = str;
        this.val$offline = z;
        this.val$view = context;
    }

    @Override
    public void onStep(String step) {
    }

    @Override
    public void onFinished(Object data, cRestfulBase.RequestResultStatus status, Object result) {
        cPayStoreStatus storeStatus;
        // A successful request alone is not enough; a null status or an unenrolled store still
        // fails the payment.
        if (this.this$0.isFactoryPayStatusSuccess(status)) {
            storeStatus = this.this$0.getFactoryPayStatus(result);
            if (storeStatus != null && storeStatus.isStoreEnrolled) {
                // The dialog is shown before sendPayment so the locating status is visible while
                // the terminal is contacted.
                this.this$0.showDialog();
                this.this$0.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
                this.this$0.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_LOCATING"), cExporterPaymentSkeleton.StatusKind.Normal);
                this.this$0.sendPayment(this.val$_amount, this.val$_gratuity, this.val$_reference, this.val$offline, new PaymentResponseCallback(this));
            } else {
                // Error results use code -1 because no terminal response exists yet.
                this.this$0.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("STORE_PAY_NOT_ENROLLED"), -1, true);
            }
        } else {
            this.this$0.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("STORE_PAY_ERROR_CHECKING_ENROLLMENT"), -1, true);
        }
    }
}
