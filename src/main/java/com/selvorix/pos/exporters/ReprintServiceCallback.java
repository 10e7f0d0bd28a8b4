/*
 * Turns the service's print status for a last-receipt reprint into a response on the caller's
 * callback. Only onPrintResult acts; the other callback methods are empty, so payment events
 * during a reprint are ignored.
 */
package com.selvorix.pos.exporters;

import android.os.RemoteException;

import com.selvorix.pos.commons.persistence.cCore;
import com.selvorix.pos.exporters.ingenicoComponents.IngenicoIntegratorCallbacks;
import com.alnolix.emea.iberia.ingenicointegratorservice.IIngenicoIntegratorServiceCallback;
import com.alnolix.emea.iberia.ingenicointegratorservice.PaymentResponse;
import com.alnolix.emea.iberia.ingenicointegratorservice.PaymentStatus;

public class ReprintServiceCallback extends IIngenicoIntegratorServiceCallback.Stub {
    private final ReprintConnectionCallback connection;

    public ReprintServiceCallback(ReprintConnectionCallback conn) {
        connection = conn;
    }

    @Override
    public void onPrintResult(PaymentStatus paymentStatus) throws RemoteException {
        // On every status the app is brought forward and the connection closed before any response
        // is sent.
        cExporterPaymentSkeleton.BringAppToFront();
        IngenicoIntegratorCallbacks.closeConnection(connection.integrator.mContext);
        // Status 0 reports approval true with an empty string, which doReprint treats as Success.
        // Each of the three listed negative codes picks its own language string. Every other
        // value, for example -2004, falls to the generic print error. Every non-zero status
        // reports approval false with code -1.
        switch (paymentStatus.getValue()) {
            case 0:
                connection.integrator.SendResponseCallback(connection.callback, true, -1, true, "");
                break;
            case -2001:
                connection.integrator.SendResponseCallback(connection.callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_PRINT_CANCEL"));
                break;
            case -2002:
                connection.integrator.SendResponseCallback(connection.callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_PRINT_NO_COPY"));
                break;
            case -2003:
                connection.integrator.SendResponseCallback(connection.callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_PRINT_NO_PAPER"));
                break;
            default:
                connection.integrator.SendResponseCallback(connection.callback, true, -1, false, cCore.INSTANCE.getMasterLanguageString("I2_PRINT_ERROR"));
                break;
        }
    }

    @Override
    public void onPaymentResult(PaymentResponse paymentResponse) throws RemoteException {
    }

    @Override
    public void onPaymentReceived(String s) throws RemoteException {
    }

    @Override
    public void onMerchantResponse(String s) throws RemoteException {
    }

    @Override
    public void onPaymentAppConfigResponse(String s) throws RemoteException {
    }
}
