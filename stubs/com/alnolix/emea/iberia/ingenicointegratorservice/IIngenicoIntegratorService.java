// Stand-in for the Ingenico integrator service interface (com.alnolix.emea.iberia.ingenicointegratorservice, partly present here): only the members the POS calls.
package com.alnolix.emea.iberia.ingenicointegratorservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

/**
 * The integrator service of the terminal. The terminal is a device and is not rebuilt: the service here is an
 * in-process terminal. It accepts a payment with a positive amount (TRANSACTION_ACCEPTED / ACCEPTED_ONLINE) and
 * declines one without (NOT_ACCEPTED / DENIED_ONLINE); it accepts a refund with a positive amount whose transaction
 * number, when given, is one it accepted; a receipt copy prints (TRANSACTION_OK) once there is a transaction to
 * copy, else PRINT_NO_COPY.
 */
public interface IIngenicoIntegratorService extends IInterface {
    String getVersion() throws RemoteException;

    void payment(PaymentRequest request, IIngenicoIntegratorServiceCallback callback) throws RemoteException;

    void refund(RefundRequest request, IIngenicoIntegratorServiceCallback callback) throws RemoteException;

    void printLastReceiptCopy(String printCopy, String paymentApp, IIngenicoIntegratorServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IIngenicoIntegratorService {
        private static final IIngenicoIntegratorService TERMINAL = new Terminal();

        /**
         * In this stub any binder, null included, that is not itself an IIngenicoIntegratorService
         * gives the shared in-process terminal. A Stub generated from AIDL returns null for a null
         * binder and a proxy for a remote one.
         */
        public static IIngenicoIntegratorService asInterface(IBinder binder) {
            if (binder instanceof IIngenicoIntegratorService) {
                return (IIngenicoIntegratorService) binder;
            }
            return TERMINAL;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    final class Terminal extends Stub {
        private final Set<String> accepted = new HashSet<>();
        private int lastNumber;
        private String lastAccepted;

        @Override
        public String getVersion() {
            return "stand-in 1.0";
        }

        @Override
        public void payment(PaymentRequest request, IIngenicoIntegratorServiceCallback callback) throws RemoteException {
            answer("PAYMENT", request.getDeviceId(), request.getAmount(), request.getCurrencyCode(), request.getPaymentApp(), request.getAmount() > 0, callback);
        }

        @Override
        public void refund(RefundRequest request, IIngenicoIntegratorServiceCallback callback) throws RemoteException {
            String original = request.getTransactionNumber();
            boolean known;
            synchronized (this) {
                known = original.isEmpty() || accepted.contains(original);
            }
            answer("REFUND", request.getDeviceId(), request.getAmount(), request.getCurrencyCode(), request.getPaymentApp(), request.getAmount() > 0 && known, callback);
        }

        @Override
        public void printLastReceiptCopy(String printCopy, String paymentApp, IIngenicoIntegratorServiceCallback callback) throws RemoteException {
            boolean any;
            synchronized (this) {
                any = lastAccepted != null;
            }
            callback.onPrintResult(any ? PaymentStatus.TRANSACTION_OK : PaymentStatus.PRINT_NO_COPY);
        }

        private void answer(String type, String deviceId, long amount, String currency, String app, boolean ok,
                            IIngenicoIntegratorServiceCallback callback) throws RemoteException {
            String number;
            synchronized (this) {
                lastNumber++;
                number = String.valueOf(lastNumber);
                if (ok) {
                    accepted.add(number);
                    lastAccepted = number;
                }
            }
            callback.onPaymentReceived(number);
            callback.onPaymentResult(new PaymentResponse(deviceId, type, ok ? amount : 0L, currency, number,
                    ok ? PaymentResult.TRANSACTION_ACCEPTED : PaymentResult.TRANSACTION_NOT_ACCEPTED,
                    ok ? PaymentStatus.TRANSACTION_ACCEPTED_ONLINE : PaymentStatus.TRANSACTION_DENIED_ONLINE, app, "{}"));
        }
    }
}
