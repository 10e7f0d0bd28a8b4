// Stand-in for the Ingenico payment service interface (com.alnolix.emea.iberia.ingenicopaymentservice, partly present here): only the members the POS calls.
package com.alnolix.emea.iberia.ingenicopaymentservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.HashSet;
import java.util.Set;

/**
 * The payment service of the terminal. The terminal is a device and is not rebuilt: the service here is an
 * in-process terminal. It accepts a payment with a positive amount (result 100, status -1001) and declines one
 * without (result 101, status -1010); it accepts a refund with a positive amount whose transaction number, when
 * given, is one it accepted; a receipt copy prints (0) once there is a transaction to copy, else -2002 (no copy).
 */
public interface IIngenicoPaymentService extends IInterface {
    String getVersion() throws RemoteException;

    void payment(PaymentRequest request, IIngenicoPaymentServiceCallback callback) throws RemoteException;

    void refund(RefundRequest request, IIngenicoPaymentServiceCallback callback) throws RemoteException;

    void printLastReceiptCopy(String printCopy, String paymentApp, IIngenicoPaymentServiceCallback callback) throws RemoteException;

    abstract class Stub extends Binder implements IIngenicoPaymentService {
        private static final IIngenicoPaymentService TERMINAL = new Terminal();

        public static IIngenicoPaymentService asInterface(IBinder binder) {
            if (binder instanceof IIngenicoPaymentService) {
                return (IIngenicoPaymentService) binder;
            }
            // A binder that does not implement this interface, null included, gives the one shared
            // in-process terminal in this stub; an AIDL-generated Stub returns null for null and
            // wraps any other binder in a proxy.
            return TERMINAL;
        }

        @Override
        public IBinder asBinder() {
            return this;
        }
    }

    final class Terminal extends Stub {
        static final int RESULT_ACCEPTED = 100;
        static final int RESULT_NOT_ACCEPTED = 101;
        static final int STATUS_ACCEPTED_ONLINE = -1001;
        static final int STATUS_DENIED_ONLINE = -1010;
        static final int PRINT_OK = 0;
        static final int PRINT_NO_COPY = -2002;

        private final Set<String> accepted = new HashSet<>();
        private int lastNumber;
        private String lastAccepted;

        @Override
        public String getVersion() {
            return "stand-in 1.0";
        }

        @Override
        public void payment(PaymentRequest request, IIngenicoPaymentServiceCallback callback) throws RemoteException {
            answer("PAYMENT", request.getAmount(), request.getCurrencyCode(), request.getPaymentApp(), request.getAmount() > 0, callback);
        }

        @Override
        public void refund(RefundRequest request, IIngenicoPaymentServiceCallback callback) throws RemoteException {
            String original = request.getTransactionNumber();
            boolean known;
            synchronized (this) {
                known = original == null || original.isEmpty() || accepted.contains(original);
            }
            answer("REFUND", request.getAmount(), request.getCurrencyCode(), request.getPaymentApp(), request.getAmount() > 0 && known, callback);
        }

        @Override
        public void printLastReceiptCopy(String printCopy, String paymentApp, IIngenicoPaymentServiceCallback callback) throws RemoteException {
            boolean any;
            synchronized (this) {
                any = lastAccepted != null;
            }
            callback.onPrintResult(any ? PRINT_OK : PRINT_NO_COPY);
        }

        private void answer(String type, long amount, String currency, String app, boolean ok, IIngenicoPaymentServiceCallback callback) throws RemoteException {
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
            callback.onPaymentResult(new PaymentResponse(type, ok ? amount : 0L, currency, number,
                    ok ? RESULT_ACCEPTED : RESULT_NOT_ACCEPTED, ok ? STATUS_ACCEPTED_ONLINE : STATUS_DENIED_ONLINE, app, "{}"));
        }
    }
}
