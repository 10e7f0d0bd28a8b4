/*
 * Receives the service's asynchronous result for a sale started by PaymentConnectionCallback and
 * passes it to the exporter. Only onPaymentResult ends the operation. onPaymentReceived stores its
 * text on the exporter, and onPrintResult only brings the app forward.
 */
package com.selvorix.pos.exporters;

import android.os.RemoteException;

import com.selvorix.pos.exporters.ingenicoComponents.IngenicoIntegratorCallbacks;
import com.alnolix.emea.iberia.ingenicointegratorservice.IIngenicoIntegratorServiceCallback;
import com.alnolix.emea.iberia.ingenicointegratorservice.PaymentResponse;
import com.alnolix.emea.iberia.ingenicointegratorservice.PaymentStatus;

public class PaymentServiceCallback extends IIngenicoIntegratorServiceCallback.Stub {
    private final PaymentConnectionCallback connection;

    public PaymentServiceCallback(PaymentConnectionCallback conn) {
        connection = conn;
    }
    @Override
    public void onPaymentResult(PaymentResponse paymentResponse) throws RemoteException {
        // The app is brought forward and the service connection closed before the callback fires,
        // on both the approved and the denied path.
        cExporterPaymentSkeleton.BringAppToFront();
        IngenicoIntegratorCallbacks.closeConnection(connection.integrator.mContext);
        // The boolean passed on is true only when the result value equals APPROVED_CODE (100). The
        // whole PaymentResponse is sent either way, so that ProcessResponse can read it.
        if (paymentResponse.getResult().getValue() == connection.integrator.APPROVED_CODE) {
            connection.integrator.SendResponseCallback(connection.callback, true, -1, true, paymentResponse);
        } else {
            connection.integrator.SendResponseCallback(connection.callback, true, -1, false, paymentResponse);
        }
    }

    @Override
    public void onPaymentReceived(String s) throws RemoteException {
        // Whatever text is stored when ProcessResponse runs becomes referenceNumber for an
        // approved sale.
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
