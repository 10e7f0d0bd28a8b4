// Stand-in for the marketplace SDK's IStoreAidlInterface (absent from the SDK sources here): the
// binder interface of the app store's StoreService that AgoraSessionSDK binds for a store session.
// Only what the SDK calls: startAsync, answered through an IServiceResultListener.
package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IStoreAidlInterface extends IInterface {
    String DESCRIPTOR = "com.selnedex.agoramarketsdk.IStoreAidlInterface";
    int TRANSACTION_startAsync = IBinder.FIRST_CALL_TRANSACTION;

    void startAsync(String messageId, String calleeId, IServiceResultListener listener) throws RemoteException;

    abstract class Stub extends Binder implements IStoreAidlInterface {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IStoreAidlInterface asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IStoreAidlInterface) return (IStoreAidlInterface) local;
            return new Proxy(binder);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            if (code == INTERFACE_TRANSACTION) {
                reply.writeString(DESCRIPTOR);
                return true;
            }
            if (code == TRANSACTION_startAsync) {
                data.enforceInterface(DESCRIPTOR);
                String messageId = data.readString();
                String calleeId = data.readString();
                startAsync(messageId, calleeId, IServiceResultListener.Stub.asInterface(data.readStrongBinder()));
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        static class Proxy implements IStoreAidlInterface {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void startAsync(String messageId, String calleeId, IServiceResultListener listener) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(messageId);
                    data.writeString(calleeId);
                    data.writeStrongBinder(listener != null ? listener.asBinder() : null);
                    remote.transact(TRANSACTION_startAsync, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
