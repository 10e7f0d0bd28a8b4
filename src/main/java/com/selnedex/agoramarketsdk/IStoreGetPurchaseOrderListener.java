/*
 * Hands a single PurchaseOrder, which may be null, to one sendResult callback over Binder.
 * Stub.asInterface returns the Stub itself for a binder in the same process and a
 * PurchaseOrderListenerProxy otherwise. The proxy writes the interface token, then an int presence
 * marker, then the order's own fields. onTransact reads them back in that same order, so the
 * marker, PurchaseOrder's writeToParcel and its CREATOR must stay in step.
 */
package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnedex.agoramarketsdk.model.PurchaseOrder;

public interface IStoreGetPurchaseOrderListener extends IInterface {
    void sendResult(PurchaseOrder purchaseOrder) throws RemoteException;

    public static abstract class Stub extends Binder implements IStoreGetPurchaseOrderListener {
        private static final String DESCRIPTOR = "com.selnedex.agoramarketsdk.IStoreGetPurchaseOrderListener";
        static final int TRANSACTION_sendResult = 1;

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static IStoreGetPurchaseOrderListener asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
                // The instanceof check keeps a local object of some other type from being cast;
                // such a binder is wrapped in a proxy instead.
                return (IStoreGetPurchaseOrderListener) ((iin != null && iin instanceof IStoreGetPurchaseOrderListener) ? (IStoreGetPurchaseOrderListener) iin : new PurchaseOrderListenerProxy(obj));
            }
        }

        public IBinder asBinder() {
            return this;
        }

        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case TRANSACTION_sendResult:
                    data.enforceInterface(DESCRIPTOR);
                    PurchaseOrder order;
                    // The proxy writes this presence marker: nonzero means order fields follow,
                    // and zero means the sender passed null and wrote nothing else.
                    if (0 != data.readInt()) {
                        // Parses the order fields directly after the marker, which relies on the
                        // same layout that writeToParcel produced.
                        order = PurchaseOrder.CREATOR.createFromParcel(data);
                    } else {
                        order = null;
                    }

                    this.sendResult(order);
                    reply.writeNoException();
                    return true;
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                default:
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class PurchaseOrderListenerProxy implements IStoreGetPurchaseOrderListener {
            public static IStoreGetPurchaseOrderListener sDefaultImpl;
            private IBinder mRemote;

            public PurchaseOrderListenerProxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }


            public void sendResult(PurchaseOrder result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // For example, a null result writes only 0, and onTransact then calls
                    // sendResult(null); a non-null result writes 1, followed by its fields with
                    // flags 0.
                    if (result != null) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }

                    boolean _status = this.mRemote.transact(Stub.TRANSACTION_sendResult, _data, _reply, 0);
                    // When the remote side returns false for this code, a registered default
                    // implementation receives the order, and the reply parcel is never inspected.
                    if (!_status && Stub.getDefaultImpl() != null) {
                        Stub.getDefaultImpl().sendResult(result);
                        return;
                    }

                    // Rethrows any exception that the receiving side recorded in the reply.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }
        }

        public static IStoreGetPurchaseOrderListener getDefaultImpl() {
            return PurchaseOrderListenerProxy.sDefaultImpl;
        }

        public static boolean setDefaultImpl(IStoreGetPurchaseOrderListener impl) {
            // A one-shot setter shared by all proxies: the first non-null implementation wins, and
            // every later call returns false.
            if (PurchaseOrderListenerProxy.sDefaultImpl == null && impl != null) {
                PurchaseOrderListenerProxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }
    }

    /**
     * Receives the order and does nothing; asBinder returns null.
     */
    class Default implements IStoreGetPurchaseOrderListener {
        @Override
        public void sendResult(PurchaseOrder purchaseOrder) throws RemoteException {

        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
