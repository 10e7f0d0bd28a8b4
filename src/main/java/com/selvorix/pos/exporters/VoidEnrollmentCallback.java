package com.selvorix.pos.exporters;

import android.content.Context;

import com.selvorix.cloud.commons.restful.cRestfulBase;
import com.selvorix.cloud.commons.structs.pay.cPayStoreStatus;
import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.commons.persistence.cTicket;

/**
 * Voids a previous payment only after enrollment is confirmed, mirroring EnrollmentCheckCallback.
 */
public class VoidEnrollmentCallback implements cRestfulBase.RequestCallback {
    public final cTicket.PaymentStructCommon val$previousPayment;
    public final String val$reference;
    public final cExporterADYEN this$0;
    public final Context val$view;

    public VoidEnrollmentCallback(cExporterADYEN this$0, String str, cTicket.PaymentStructCommon paymentStructCommon, Context context) {
        this.this$0 = this$0;
        this.val$reference = str;
        this.val$previousPayment = paymentStructCommon;
        this.val$view = context;
    }

    @Override
    public void onStep(String step) {
    }

    @Override
    public void onFinished(Object data, cRestfulBase.RequestResultStatus status, Object result) {
        cPayStoreStatus storeStatus;
        if (this.this$0.isFactoryPayStatusSuccess(status)) {
            storeStatus = this.this$0.getFactoryPayStatus(result);
            if (storeStatus != null && storeStatus.isStoreEnrolled) {
                this.this$0.showDialog();
                this.this$0.setDialogStatusMain(cCore.INSTANCE.getMasterLanguageString("PAY_MAIN_MESSAGE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
                this.this$0.setDialogStatus(cCore.INSTANCE.getMasterLanguageString("PAY_DEVICE_VOIDING"), cExporterPaymentSkeleton.StatusKind.Normal);
                // The amount voided is the exporter's mAmount, not a value captured by this
                // callback.
                this.this$0.startVoidFlow(this.this$0.mAmount, this.val$reference, this.val$previousPayment, new VoidResponseCallback(this));
            } else {
                this.this$0.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("STORE_PAY_NOT_ENROLLED"), -1, true);
            }
        } else {
            this.this$0.PrefetchExporterPaymentCallBackResult(cExporterPaymentSkeleton.PaymentResult.PaymentError, cCore.INSTANCE.getMasterLanguageString("STORE_PAY_ERROR_CHECKING_ENROLLMENT"), -1, true);
        }
    }
}
