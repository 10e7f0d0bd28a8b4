/*
 * Receives the Ingenico integrator service's callbacks for a refund and passes the outcome to the
 * integrator held by the connection callback. A payment result raises the app and closes the
 * shared integrator connection. It then reports through SendResponseCallback, with approval
 * decided by comparing the result's value with APPROVED_CODE. A received payment string is stored
 * on the integrator. Merchant and configuration answers are ignored, and a print result only
 * raises the app.
 */
package com.selvorix.pos.exporters;

import android.os.RemoteException;

import com.selvorix.pos.exporters.ingenicoComponents.IngenicoIntegratorCallbacks;
import com.alnolix.emea.iberia.ingenicointegratorservice.IIngenicoIntegratorServiceCallback;
import com.alnolix.emea.iberia.ingenicointegratorservice.PaymentResponse;
import com.alnolix.emea.iberia.ingenicointegratorservice.PaymentStatus;

public class RefundIntegratorServiceCallback extends IIngenicoIntegratorServiceCallback.Stub {
    private final RefundConnectionCallback connection;

    public RefundIntegratorServiceCallback(RefundConnectionCallback conn) {
        connection = conn;
    }
    @Override
    public void onPaymentResult(PaymentResponse paymentResponse) throws RemoteException {
        cExporterPaymentSkeleton.BringAppToFront();
        // The connection is closed before reporting, so a later initConnection has no held service
        // and binds again.
        IngenicoIntegratorCallbacks.closeConnection(connection.integrator.mContext);
        if (paymentResponse.getResult().getValue() == connection.integrator.APPROVED_CODE) {
            connection.integrator.SendResponseCallback(connection.callback, true, -1, true, paymentResponse);
        } else {
            connection.integrator.SendResponseCallback(connection.callback, true, -1, false, paymentResponse);
        }
    }

    @Override
    public void onPaymentReceived(String s) throws RemoteException {
        cExporterINGENICOIntegrator.setReceivedPayment(connection.integrator, s);
    }

    @Override
    public void onMerchantResponse(String s) throws RemoteException {

    }

    @Override
    public void onPrintResult(PaymentStatus paymentStatus) throws RemoteException {
        cExporterPaymentSkeleton.BringAppToFront();

    }

    @Override
    public void onPaymentAppConfigResponse(String s) throws RemoteException {

    }

}
