/*
 * Receives the payment service's notifications for a refund, which the exporter uses to void a
 * payment. The reported payment reference is stored on the exporter, and the final payment result
 * is relayed to the waiting callback after the connection is closed.
 */
package com.selvorix.pos.exporters;

import com.selvorix.pos.exporters.ingenicoComponents.IngenicoCallbacks;
import com.alnolix.emea.iberia.ingenicopaymentservice.IIngenicoPaymentServiceCallback;
import com.alnolix.emea.iberia.ingenicopaymentservice.PaymentResponse;

public class RefundServiceCallback extends IIngenicoPaymentServiceCallback.Stub{
    public final Ingenico2RefundCallback refundCallback;

    public RefundServiceCallback(Ingenico2RefundCallback refundCallback) {
        this.refundCallback = refundCallback;
    }

    /**
     * The stored reference is later copied into referenceNumber by ProcessResponse when a
     * successful result is processed.
     */
    @Override
    public void onPaymentReceived(String s) throws android.os.RemoteException {
        // Keep the payment reference reported by the service
        refundCallback.ingenico.paymentReference = s;
    }

    @Override
    public void onPrintResult(int i) throws android.os.RemoteException {
        cExporterPaymentSkeleton.BringAppToFront();
    }

    @Override
    public void onMerchantResponse(String s) throws android.os.RemoteException {
    }

    @Override
    public void onPaymentAppConfigResponse(String s) throws android.os.RemoteException {
    }

    /**
     * A result equal to RESULT_OK (100) is reported with true, anything else with false, so the
     * void handler can mark it as denied.
     */
    @Override
    public void onPaymentResult(PaymentResponse paymentResponse) throws android.os.RemoteException {
        cExporterPaymentSkeleton.BringAppToFront();

        // Close connection with API
        IngenicoCallbacks.closeConnection(refundCallback.ingenico.mContext);

        // Check the response
        if (paymentResponse.getResult() == refundCallback.ingenico.RESULT_OK) {
            // Update the UI on the Main Thread
            refundCallback.ingenico.SendResponseCallback(refundCallback.callback, true,-1, true, paymentResponse);
        }
        else {
            // A failed refund still passes the whole PaymentResponse, so the status it carries
            // stays available to the caller.
            refundCallback.ingenico.SendResponseCallback(refundCallback.callback, true,-1, false, paymentResponse);
        }
    }
}
