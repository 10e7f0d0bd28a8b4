/*
 * Binder plumbing in the shape of AIDL output, with a single subscribe call. A client wraps the
 * service's IBinder with Stub.asInterface, which gives back either the in-process object or a
 * Proxy. The Proxy writes the interface token, appId, deviceSerial and a 1/0 flag into a Parcel
 * and sends TRANSACTION_subscribe. On the service side, a Stub subclass reads them back in the
 * same order in onTransact. The reply carries an exception slot, then a 1/0 presence flag, then
 * the ServiceResult when one is present.
 */
package com.alnolix.sdk.apimanagement;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.alnolix.sdk.internal.ServiceResult;

public interface ApiManagementInterface2 extends IInterface {

    ServiceResult subscribe(String appId, String deviceSerial, boolean persistent) throws RemoteException;

    abstract class Stub extends Binder implements ApiManagementInterface2 {

        /**
         * Written as the interface token by the Proxy and checked by enforceInterface in
         * onTransact, so both ends must use exactly this string.
         */
        private static final String DESCRIPTOR = "com.alnolix.sdk.apimanagement.ApiManagementInterface2";

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        public static ApiManagementInterface2 asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // A binder living in the same process yields the real implementation, so calls skip
            // parceling entirely.
            if (iin != null && iin instanceof ApiManagementInterface2) {
                return (ApiManagementInterface2) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                case INTERFACE_TRANSACTION:
                    reply.writeString(DESCRIPTOR);
                    return true;

                case TRANSACTION_subscribe: {
                    data.enforceInterface(DESCRIPTOR);
                    String appId = data.readString();
                    String deviceSerial = data.readString();
                    // Any nonzero int counts as true; the Proxy only ever sends 1 or 0.
                    boolean persistent = data.readInt() != 0;

                    ServiceResult result = this.subscribe(appId, deviceSerial, persistent);

                    // Written before the result so the Proxy's readException finds an empty
                    // exception slot and then reads on to the flag.
                    reply.writeNoException();
                    if (result != null) {
                        reply.writeInt(1);
                        result.writeToParcel(reply,
                                Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    } else {
                        reply.writeInt(0);
                    }
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * FIRST_CALL_TRANSACTION is 1, so this is code 1; Proxy and Stub both use this constant,
         * which keeps the two sides in step.
         */
        static final int TRANSACTION_subscribe = FIRST_CALL_TRANSACTION + 0;

        private static class Proxy implements ApiManagementInterface2 {

            private IBinder mRemote;

            Proxy(IBinder remote) {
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
            public ServiceResult subscribe(String appId, String deviceSerial, boolean persistent) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ServiceResult result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeString(appId);
                    data.writeString(deviceSerial);
                    data.writeInt(persistent ? 1 : 0);
                    mRemote.transact(Stub.TRANSACTION_subscribe, data, reply, 0);
                    reply.readException();
                    // A 0 flag means the service returned null; null is handed back without
                    // reading anything further.
                    if (0 != reply.readInt()) {
                        result = ServiceResult.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    // Both parcels go back to the pool even when transact or readException throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

    }
}
