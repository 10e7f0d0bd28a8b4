// Stand-in for the marketplace SDK's binder callback IServiceGetParameterListener (absent from the SDK sources here):
// the app store service answers through it. Written from the SDK's callers (IClientAidlInterface,
// AgoraSessionSDK): one call, sendResult, in process directly or through a Binder proxy.
package com.selnedex.agoramarketsdk;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.selnedex.agoramarketsdk.model.Parameter;

public interface IServiceGetParameterListener extends IInterface {
    String DESCRIPTOR = "com.selnedex.agoramarketsdk.IServiceGetParameterListener";
    int TRANSACTION_sendResult = IBinder.FIRST_CALL_TRANSACTION;

    void sendResult(Parameter parameter) throws RemoteException;

    /** Receiving side: subclass and implement sendResult. */
    abstract class Stub extends Binder implements IServiceGetParameterListener {
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static IServiceGetParameterListener asInterface(IBinder binder) {
            if (binder == null) return null;
            IInterface local = binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IServiceGetParameterListener) return (IServiceGetParameterListener) local;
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
                Parameter parameter = data.readInt() != 0 ? Parameter.CREATOR.createFromParcel(data) : null;
                sendResult(parameter);
                reply.writeNoException();
                return true;
            }
            return super.onTransact(code, data, reply, flags);
        }

        /** Sending side in another process. */
        static class Proxy implements IServiceGetParameterListener {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public void sendResult(Parameter parameter) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    if (parameter != null) { data.writeInt(1); parameter.writeToParcel(data, 0); } else data.writeInt(0);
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
