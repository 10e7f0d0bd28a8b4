/*
 * Binder interface with one call, getTerminalInfo, which returns a ServiceResult. Stub is the
 * service side: onTransact checks the interface token, runs getTerminalInfo and writes the result
 * to the reply. Proxy is the client side: it writes the token, sends the transaction and reads the
 * reply in the same layout. asInterface picks between the local object and a Proxy.
 */
package com.alnolix.sdk.terminal;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.alnolix.sdk.internal.ServiceResult;

public interface TerminalInfoInterface extends IInterface {


    ServiceResult getTerminalInfo() throws RemoteException;

    abstract class Stub extends Binder implements TerminalInfoInterface {

        /**
         * The first user transaction code. Proxy and Stub must agree on it for the call to
         * dispatch.
         */
        static final int TRANSACTION_getTerminalInfo = (IBinder.FIRST_CALL_TRANSACTION);
        private static final String DESCRIPTOR = "com.alnolix.sdk.terminal.TerminalInfoInterface";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Returns the local object when the binder lives in this process, so no parceling happens.
         * Otherwise it wraps the binder in a Proxy.
         */
        public static TerminalInfoInterface asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (iin != null && iin instanceof TerminalInfoInterface) {
                return (TerminalInfoInterface) iin;
            }
            return new Stub.Proxy(obj);
        }

        @Override
        public boolean onTransact(final int code, final Parcel data, final Parcel reply, final int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with this interface's name.
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_getTerminalInfo:
                    // Throws SecurityException if the caller did not write the same descriptor
                    // token.
                    data.enforceInterface(DESCRIPTOR);
                    final ServiceResult result = getTerminalInfo();
                    // The reply holds an exception header, then 1 and the parcelled result, or 0
                    // for a null result. Proxy reads it back in that order.
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            // Codes not handled here go to the default Binder handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        private static class Proxy implements TerminalInfoInterface {

            private IBinder mRemote;

            Proxy(final IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public ServiceResult getTerminalInfo() throws RemoteException {
                final Parcel data = Parcel.obtain();
                final Parcel reply = Parcel.obtain();
                ServiceResult result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);

                    // Flags 0 make this a blocking two-way call, so the reply is filled in before
                    // transact returns.
                    mRemote.transact(TRANSACTION_getTerminalInfo, data, reply, 0);
                    // Rethrows any exception the service side wrote into the reply header.
                    reply.readException();
                    // A 0 flag means the service returned null, so no result body follows.
                    if (0 != reply.readInt()) {
                        result = ServiceResult.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    // Both parcels are recycled even if the transaction or the read throws. The
                    // result has already been copied out of the reply by then.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }
    }
}
