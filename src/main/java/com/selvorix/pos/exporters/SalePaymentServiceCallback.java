/*
 * Receives the payment service's notifications for a sale started by the exporter. It keeps the
 * reported payment reference on the exporter and brings the app forward after printing. When the
 * final result arrives it closes the connection and relays the whole PaymentResponse with a
 * success flag.
 */
package com.selvorix.pos.exporters;

import com.selvorix.pos.exporters.ingenicoComponents.IngenicoCallbacks;
import com.alnolix.emea.iberia.ingenicopaymentservice.IIngenicoPaymentServiceCallback;
import com.alnolix.emea.iberia.ingenicopaymentservice.PaymentResponse;

public class SalePaymentServiceCallback extends IIngenicoPaymentServiceCallback.Stub{
    public final Ingenico2SalePaymentCallback paymentCallback;

    public SalePaymentServiceCallback(Ingenico2SalePaymentCallback paymentCallback) {
        this.paymentCallback = paymentCallback;
    }

    /**
     * ProcessResponse later replaces referenceNumber with this value, so it must arrive before the
     * payment result to be recorded.
     */
    @Override
    public void onPaymentReceived(String s) throws android.os.RemoteException {
        // Keep the payment reference reported by the service
        paymentCallback.ingenico.paymentReference = s;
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
     * Success means the response's result equals RESULT_OK (100); the response object is passed in
     * both cases so ProcessResponse can fill the card data or the status text.
     */
    @Override
    public void onPaymentResult(PaymentResponse paymentResponse) throws android.os.RemoteException {
        cExporterPaymentSkeleton.BringAppToFront();

        // Close connection with service
        IngenicoCallbacks.closeConnection(paymentCallback.ingenico.mContext);

        // Check the response
        if (paymentResponse.getResult() == paymentCallback.ingenico.RESULT_OK) {
            // Update the UI on the Main Thread
            paymentCallback.ingenico.SendResponseCallback(paymentCallback.callback, true,-1, true, paymentResponse);
        }
        else {
            paymentCallback.ingenico.SendResponseCallback(paymentCallback.callback, true,-1, false, paymentResponse);
        }
    }
}
