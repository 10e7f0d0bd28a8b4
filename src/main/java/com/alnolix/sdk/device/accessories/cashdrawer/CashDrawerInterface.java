/*
 * Defines the two-call binder contract for the cash drawer service, with the marshalling code for
 * both ends. A client turns an IBinder into this interface with Stub.asInterface, which returns
 * the local object when it is in the same process and otherwise a Proxy. Each Proxy call writes
 * the interface token, sends a transaction code and reads back an optional ServiceResult. On the
 * service side, Stub.onTransact checks the token, calls the implementation and writes the result
 * in the same layout. Both sides must agree on the descriptor string and the transaction codes.
 */
package com.alnolix.sdk.device.accessories.cashdrawer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alnolix.sdk.internal.ServiceResult;

public interface CashDrawerInterface extends IInterface {
    ServiceResult open() throws RemoteException;

    ServiceResult getCashDrawerInfo() throws RemoteException;

    abstract class Stub extends Binder implements CashDrawerInterface {
        private static final String DESCRIPTOR = "com.alnolix.sdk.device.accessories.cashdrawer.CashDrawerInterface";
        /**
         * Codes start at FIRST_CALL_TRANSACTION: open is the first, getCashDrawerInfo the next.
         * Proxy and onTransact must use the same numbering, or a call would be routed to the wrong
         * method.
         */
        static final int TRANSACTION_open = IBinder.FIRST_CALL_TRANSACTION;
        static final int TRANSACTION_getCashDrawerInfo = IBinder.FIRST_CALL_TRANSACTION + 1;
    
        public Stub() {
            // Registers this object under the descriptor, so queryLocalInterface in the same
            // process returns it and asInterface can skip the Proxy.
            attachInterface(this, DESCRIPTOR);
        }
    
        public static CashDrawerInterface asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            // A non-null local interface means the binder lives in this process, so calls go
            // straight to the object without parceling.
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof CashDrawerInterface) {
                return (CashDrawerInterface) iin;
            }
            return new Proxy(obj);
        }
    
        @Override
        public IBinder asBinder() {
            return this;
        }
    
        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's query for the interface descriptor.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_open:
                    // Throws SecurityException when the token the caller wrote does not match this
                    // descriptor.
                    data.enforceInterface(DESCRIPTOR);
                    final ServiceResult res = open();
                    // Reply layout is a no-exception header, then a 1/0 flag telling whether a
                    // ServiceResult follows, then the parcelled result. Proxy reads these back in
                    // the same order.
                    reply.writeNoException();
                    if (res != null) {
                        reply.writeInt(1);
                        res.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                case TRANSACTION_getCashDrawerInfo:
                    data.enforceInterface(DESCRIPTOR);
                    final ServiceResult res1 = getCashDrawerInfo();
                    reply.writeNoException();
                    if (res1 != null) {
                        reply.writeInt(1);
                        res1.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            // Any other code goes to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }
    
        private static class Proxy implements CashDrawerInterface {
            private IBinder mRemote;
    
            Proxy(final IBinder remote) {
                mRemote = remote;
            }
    
            @Override
            public IBinder asBinder() {
                return mRemote;
            }
    
            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }
    
            @Override
            public ServiceResult open() throws RemoteException {
                // Both parcels come from the shared pool and are recycled in finally, so they go
                // back even when transact or readException throws.
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(TRANSACTION_open, data, reply, 0);
                    // Rethrows an exception the service wrote into the reply in place of the
                    // no-exception header.
                    reply.readException();
                    final ServiceResult result;
                    // A zero flag means the service returned null, and null is passed on to the
                    // caller.
                    if (0 != reply.readInt()) {
                        result = ServiceResult.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
    
            @Override
            public ServiceResult getCashDrawerInfo() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                final ServiceResult result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Same framing as open; only the transaction code differs.
                    mRemote.transact(TRANSACTION_getCashDrawerInfo, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        result = ServiceResult.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                    return result;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
