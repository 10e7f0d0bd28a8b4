/*
 * Delivers a list of PaymentHistoryDetail records to one sendResult callback over Binder. The
 * receiver extends Stub and implements sendResult, and the sender wraps the IBinder it holds with
 * Stub.asInterface and then calls sendResult. In the receiver's own process, asInterface returns
 * the Stub itself and the call is direct. Otherwise it returns a PaymentHistoryListenerProxy,
 * which parcels the list, sends it synchronously and waits for the reply.
 */
package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnedex.agoramarketsdk.model.PaymentHistoryDetail;

import java.util.List;

public interface IStoreGetPaymentHistoryListener extends IInterface {
    void sendResult(List<PaymentHistoryDetail> paymentHistoryDetail) throws RemoteException;

    public static abstract class Stub extends Binder implements IStoreGetPaymentHistoryListener {
        /**
         * The proxy writes this token first, and enforceInterface in onTransact throws if the
         * tokens differ, so both sides must share this string.
         */
        private static final String DESCRIPTOR = "com.selnedex.agoramarketsdk.IStoreGetPaymentHistoryListener";
        static final int TRANSACTION_sendResult = 1;

        public Stub() {
            // Registers this object under DESCRIPTOR so that asInterface finds it through
            // queryLocalInterface instead of building a proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IStoreGetPaymentHistoryListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // When no matching local object exists, the binder belongs to another process, and
                // a new proxy is created on every call.
                return (IStoreGetPaymentHistoryListener) ((iin != null && iin instanceof IStoreGetPaymentHistoryListener) ? (IStoreGetPaymentHistoryListener) iin : new PaymentHistoryListenerProxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_sendResult:
                    data.enforceInterface(DESCRIPTOR);
                    // Reads the list that the proxy wrote with writeTypedList; a null list sent by
                    // the proxy arrives here as null.
                    List<PaymentHistoryDetail> result = data.createTypedArrayList(PaymentHistoryDetail.CREATOR);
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

        public static class PaymentHistoryListenerProxy implements IStoreGetPaymentHistoryListener {
            public static IStoreGetPaymentHistoryListener sDefaultImpl;
            private IBinder mRemote;

            public PaymentHistoryListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }


            public void sendResult(List<PaymentHistoryDetail> result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeTypedList(result);
                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_sendResult, _data, _reply, 0);
                    // False means the remote side did not recognize the code. The default
                    // implementation, if one is set, then receives the same list, and the reply is
                    // not read.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendResult(result);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

        }

        public static IStoreGetPaymentHistoryListener getDefaultImpl() {
            return PaymentHistoryListenerProxy.sDefaultImpl;
        }

        /**
         * Keeps only the first non-null implementation, which every proxy shares; any later call
         * returns false and changes nothing.
         */
        public static boolean setDefaultImpl(IStoreGetPaymentHistoryListener impl) {
            if (PaymentHistoryListenerProxy.sDefaultImpl == null && impl != null) {
                PaymentHistoryListenerProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }
    }

    class Default implements IStoreGetPaymentHistoryListener {
        @Override
        public void sendResult(List<PaymentHistoryDetail> paymentHistoryDetail) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
