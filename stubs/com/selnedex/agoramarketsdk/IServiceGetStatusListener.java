// Stand-in for the marketplace SDK's binder callback IServiceGetStatusListener (absent from the SDK sources here):
// the app store service answers through it. Written from the SDK's callers (IClientAidlInterface,
// AgoraSessionSDK): one call, sendResult, in process directly or through a Binder proxy.
package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnedex.agoramarketsdk.model.StatusResponse;

public interface IServiceGetStatusListener extends IInterface {
    String DESCRIPTOR = "com.selnedex.agoramarketsdk.IServiceGetStatusListener";
    int TRANSACTION_sendResult = IBinder.FIRST_CALL_TRANSACTION;

    void sendResult(StatusResponse status) throws RemoteException;

    /** Receiving side: subclass and implement sendResult. */
    abstract class Stub extends Binder implements IServiceGetStatusListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceGetStatusListener asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IServiceGetStatusListener) return (IServiceGetStatusListener) local;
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
            if (code == TRANSACTION_sendResult) {
                data.enforceInterface(DESCRIPTOR);
                StatusResponse status = data.readInt() != 0 ? StatusResponse.CREATOR.createFromParcel(data) : null;
                sendResult(status);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** Sending side in another process. */
        static class Proxy implements IServiceGetStatusListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendResult(StatusResponse status) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (status != null) { data.writeInt(1); status.writeToParcel(data, 0); } else data.writeInt(0);
                    remote.transact(TRANSACTION_sendResult, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
