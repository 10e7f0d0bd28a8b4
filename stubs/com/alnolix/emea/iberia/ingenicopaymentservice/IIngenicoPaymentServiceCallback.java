// Stand-in for the Ingenico payment service interface (com.alnolix.emea.iberia.ingenicopaymentservice, partly present here): only the members the POS calls.
package com.alnolix.emea.iberia.ingenicopaymentservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

/** Told the steps and the result of a payment-service operation. */
public interface IIngenicoPaymentServiceCallback extends IInterface {
    void onPaymentReceived(String transactionNumber) throws RemoteException;

    void onPaymentResult(PaymentResponse response) throws RemoteException;

    void onPrintResult(int result) throws RemoteException;

    void onMerchantResponse(String response) throws RemoteException;

    void onPaymentAppConfigResponse(String response) throws RemoteException;

    abstract class Stub extends Binder implements IIngenicoPaymentServiceCallback {
        @Override
        public IBinder asBinder() {
            return this;
        }
    }
}
