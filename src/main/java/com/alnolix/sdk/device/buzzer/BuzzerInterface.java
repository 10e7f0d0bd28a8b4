/*
 * Defines the one-call binder contract for the buzzer service, with a client-side Proxy and a
 * service-side Stub that marshal it. The request carries an argument: a BuzzerInputData written
 * after the interface token behind a 1/0 presence flag. onTransact reads it back in that same
 * order before calling the implementation. The reply uses a flag-then-ServiceResult layout going
 * the other way.
 */
package com.alnolix.sdk.device.buzzer;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

import com.alnolix.sdk.device.buzzer.data.BuzzerInputData;
import com.alnolix.sdk.internal.ServiceResult;

public interface BuzzerInterface extends IInterface {

    ServiceResult beep(BuzzerInputData buzzerInputData) throws RemoteException;

    abstract class Stub extends Binder implements BuzzerInterface {

        private static final String DESCRIPTOR = "com.alnolix.sdk.device.buzzer.BuzzerInterface";
    
        /**
         * Only transaction code here; Proxy.beep and onTransact must match on it.
         */
        static final int TRANSACTION_beep = IBinder.FIRST_CALL_TRANSACTION;
    
        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }
    
        public static BuzzerInterface asInterface(final IBinder obj) {
            if (obj == null) {
                return null;
            }
            final IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            // A local match means the implementation is in this process and gets called directly.
            if (iin != null && iin instanceof BuzzerInterface) {
                return (BuzzerInterface) iin;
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
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;
                case TRANSACTION_beep:
                    data.enforceInterface(DESCRIPTOR);
                    // A zero flag yields null, so the implementation gets null exactly when the
                    // client passed null. A non-zero flag makes CREATOR read the fields in the
                    // order writeToParcel wrote them.
                    final ServiceResult res = beep(data.readInt() != 0 ? BuzzerInputData.CREATOR
                            .createFromParcel(data) : null);
                    reply.writeNoException();
                    if (res != null) {
                        reply.writeInt(1);
                        res.writeToParcel(reply, android.os.Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
            }
            return super.onTransact(code, data, reply, flags);
        }
    
        private static class Proxy implements BuzzerInterface {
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
            public ServiceResult beep(final BuzzerInputData buzzerInputData) throws RemoteException {
                final Parcel data_ = Parcel.obtain();
                final Parcel reply_ = Parcel.obtain();
                ServiceResult res;
                try {
                    data_.writeInterfaceToken(getInterfaceDescriptor());
                    if (buzzerInputData != null) {
                        data_.writeInt(1);
                        // Flags are 0 because this is a call argument;
                        // PARCELABLE_WRITE_RETURN_VALUE is used only when writing the reply.
                        buzzerInputData.writeToParcel(data_, 0);
                    } else {
                        data_.writeInt(0);
                    }
                    mRemote.transact(TRANSACTION_beep, data_, reply_, 0);
                    reply_.readException();
                    // The result is read inside try, so both parcels are recycled before it is
                    // returned.
                    res = (0 != reply_.readInt()) ? ServiceResult.CREATOR.createFromParcel(reply_) : null;
                } finally {
                    reply_.recycle();
                    data_.recycle();
                }
                return res;
            }
        }
    }
}
