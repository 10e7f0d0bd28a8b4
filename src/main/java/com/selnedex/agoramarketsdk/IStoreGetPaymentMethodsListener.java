/*
 * Passes a list of PaymentMethods to one sendResult callback across Binder. A receiving object
 * extends Stub, and a caller turns the received IBinder into this interface with Stub.asInterface.
 * For a binder in the same process, that yields the Stub, and sendResult runs directly. For a
 * remote binder, it yields a PaymentMethodsListenerProxy, which writes the token and the list into
 * a Parcel and blocks on transact until onTransact on the other side has run sendResult.
 */
package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnedex.agoramarketsdk.model.PaymentMethods;

import java.util.List;

public interface IStoreGetPaymentMethodsListener extends IInterface {
    void sendResult(List<PaymentMethods> paymentMethodsDetail) throws RemoteException;

    public static abstract class Stub extends Binder implements IStoreGetPaymentMethodsListener {
        private static final String DESCRIPTOR = "com.selnedex.agoramarketsdk.IStoreGetPaymentMethodsListener";
        /**
         * Only this code runs sendResult; INTERFACE_TRANSACTION is answered with the descriptor,
         * and any other code is passed to Binder.onTransact.
         */
        static final int TRANSACTION_sendResult = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IStoreGetPaymentMethodsListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                return (IStoreGetPaymentMethodsListener) ((iin != null && iin instanceof IStoreGetPaymentMethodsListener) ? (IStoreGetPaymentMethodsListener) iin : new PaymentMethodsListenerProxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_sendResult:
                    // Must come before reading the list, because the proxy wrote the interface
                    // token ahead of it.
                    data.enforceInterface(DESCRIPTOR);
                    List<PaymentMethods> result = data.createTypedArrayList(PaymentMethods.CREATOR);
                    this.sendResult(result);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class PaymentMethodsListenerProxy implements IStoreGetPaymentMethodsListener {
            public static IStoreGetPaymentMethodsListener sDefaultImpl;
            private IBinder mRemote;

            public PaymentMethodsListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }


            public void sendResult(List<PaymentMethods> result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeTypedList(result);
                    // Flag 0 makes this a blocking call that returns after the remote sendResult
                    // finishes, so readException can rethrow any exception the remote side
                    // reported.
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_sendResult, _data, _reply, 0);
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendResult(result);
                        return;
                    }

                    _reply.readException();
                } finally {
                    // Recycling in finally means both the fallback return and a thrown
                    // RemoteException still release the two parcels.
                    _reply.recycle();
                    _data.recycle();
                }

            }

        }

        public static IStoreGetPaymentMethodsListener getDefaultImpl() {
            return PaymentMethodsListenerProxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IStoreGetPaymentMethodsListener impl) {
            // The default is set only once: a null argument or an already stored implementation
            // leaves it unchanged and returns false.
            if (PaymentMethodsListenerProxy.sDefaultImpl == null && impl != null) {
                PaymentMethodsListenerProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * A fallback that ignores the result; asBinder returns null because no Binder backs it.
     */
    class Default implements IStoreGetPaymentMethodsListener {
        @Override
        public void sendResult(List<PaymentMethods> paymentMethods) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
