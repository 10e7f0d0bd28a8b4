// Stand-in for the Ingenico LAR payment module interface (com.alnolix.lardaidllib, not served here): only the members the code calls.
package com.alnolix.lardaidllib;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import org.json.JSONException;
import org.json.JSONObject;

import java.math.BigDecimal;
import java.security.SecureRandom;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The payment module's service. The terminal is a device and is not rebuilt: the service here is an in-process
 * terminal that takes the transaction JSON, approves a readable request with a positive amount (approval code,
 * authorized amount = amount + tip, card type of the request) and declines any other (no approval code,
 * descriptionCode "DECLINED"), and sends the result JSON to the registered listeners, off the caller's thread.
 */
public interface LarPaymentLibInterface extends IInterface {
    void startTransaction(String transactionJson) throws RemoteException;

    void registerCallback(LarPaymentLibInterfaceListener listener) throws RemoteException;

    void unregisterCallback(LarPaymentLibInterfaceListener listener) throws RemoteException;

    abstract class Stub extends Binder implements LarPaymentLibInterface {
        private static final LarPaymentLibInterface TERMINAL = new Terminal();

        public static LarPaymentLibInterface asInterface(IBinder binder) {
            if (binder instanceof LarPaymentLibInterface) {
                return (LarPaymentLibInterface) binder;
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
        private final List<LarPaymentLibInterfaceListener> listeners = new CopyOnWriteArrayList<>();
        private final SecureRandom random = new SecureRandom();

        @Override
        public void registerCallback(LarPaymentLibInterfaceListener listener) {
            listeners.add(listener);
        }

        @Override
        public void unregisterCallback(LarPaymentLibInterfaceListener listener) {
            listeners.remove(listener);
        }

        @Override
        public void startTransaction(final String transactionJson) {
            final String result = answer(transactionJson);
            new Thread(() -> {
                for (LarPaymentLibInterfaceListener l : listeners) {
                    try {
                        l.onCallbackFinish(result);
                    } catch (RemoteException ignored) {
                    }
                }
            }, "lar-terminal").start();
        }

        private String answer(String transactionJson) {
            JSONObject out = new JSONObject();
            try {
                JSONObject in = new JSONObject(transactionJson);
                BigDecimal amount = decimal(in.opt("amount"));
                BigDecimal tip = decimal(in.opt("tipAmount"));
                boolean approved = in.has("transactionType") && amount != null && amount.signum() > 0;
                out.put("cardType", in.opt("cardType"));
                if (approved) {
                    out.put("approvalCode", String.format("%06d", random.nextInt(1000000)));
                    out.put("authorizedAmount", (tip == null ? amount : amount.add(tip)).toPlainString());
                    out.put("descriptionCode", "APPROVED");
                } else {
                    out.put("approvalCode", "");
                    out.put("authorizedAmount", "null");
                    out.put("descriptionCode", "DECLINED");
                }
            } catch (JSONException | NumberFormatException e) {
                try {
                    out.put("approvalCode", "").put("authorizedAmount", "null").put("descriptionCode", "INVALID_REQUEST");
                } catch (JSONException ignored) {
                }
            }
            return out.toString();
        }

        private static BigDecimal decimal(Object value) {
            if (value == null || JSONObject.NULL.equals(value) || "null".equals(value.toString())) {
                return null;
            }
            return new BigDecimal(value.toString());
        }
    }
}
