/*
 * Binder plumbing in the shape of AIDL output for the four image-display calls. Stub.asInterface
 * turns a service IBinder into either the local implementation or a Proxy. Each Proxy method
 * writes the interface token and, for postImage only, a presence flag and the Bitmap, then sends
 * its transaction code. Stub.onTransact matches on that code, checks the token, reads the same
 * fields in the same order and calls the implementation. The reply is written as an empty
 * exception slot, a 1/0 presence flag, then the ServiceResult when present, and the Proxy reads it
 * back in exactly that order.
 */
package com.alnolix.sdk.customerscreen;

import android.graphics.Bitmap;
import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.Parcelable;
import android.os.RemoteException;

import com.alnolix.sdk.internal.ServiceResult;

/**
 * Every call returns a ServiceResult that may be null; a null value crosses the binder as a single
 * 0 flag.
 */
public interface ImageDisplayInterface extends IInterface {

    ServiceResult openSession() throws RemoteException;

    ServiceResult closeSession() throws RemoteException;

    ServiceResult clear() throws RemoteException;

    ServiceResult postImage(Bitmap bitmap) throws RemoteException;

    abstract class Stub extends Binder implements ImageDisplayInterface {

        /**
         * Shared by writeInterfaceToken in the Proxy, enforceInterface in the Stub and the local
         * lookup in asInterface, so all three must see the same string.
         */
        private static final String DESCRIPTOR = "com.alnolix.sdk.customerscreen.ImageDisplayInterface";

        public Stub() {
            this.attachInterface(this, DESCRIPTOR);
        }

        public static ImageDisplayInterface asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            }
            IInterface iin = binder.queryLocalInterface(DESCRIPTOR);
            // When the binder comes from this process the real object is returned, and calls then
            // run directly without any Parcel.
            if (iin != null && iin instanceof ImageDisplayInterface) {
                return (ImageDisplayInterface) iin;
            }
            return new Proxy(binder);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the same string the Proxy sends as
                // its token.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_openSession: {
                    // Rejects a call whose token does not match DESCRIPTOR before any arguments
                    // are read.
                    data.enforceInterface(DESCRIPTOR);
                    ServiceResult result;
                    result = this.openSession();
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
                case TRANSACTION_closeSession: {
                    data.enforceInterface(DESCRIPTOR);
                    ServiceResult result;
                    result = this.closeSession();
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
                case TRANSACTION_clear: {
                    data.enforceInterface(DESCRIPTOR);
                    ServiceResult result;
                    result = this.clear();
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
                case TRANSACTION_postImage: {
                    data.enforceInterface(DESCRIPTOR);
                    Bitmap bitmap;
                    // Mirrors the Proxy's flag: 1 means Bitmap data follows, 0 means the argument
                    // was null and nothing more was written.
                    if (0 != data.readInt()) {
                        bitmap = Bitmap.CREATOR.createFromParcel(data);
                    } else {
                        bitmap = null;
                    }
                    ServiceResult result;
                    result = this.postImage(bitmap);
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
            // Codes not handled above go to Binder's default handling.
            return super.onTransact(code, data, reply, flags);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * The offsets fix the wire codes: openSession 1, closeSession 2, clear 3, postImage 4,
         * since FIRST_CALL_TRANSACTION is 1. Reordering them changes what an existing peer
         * receives.
         */
        static final int TRANSACTION_openSession = FIRST_CALL_TRANSACTION + 0;
        static final int TRANSACTION_closeSession = FIRST_CALL_TRANSACTION + 1;
        static final int TRANSACTION_clear = FIRST_CALL_TRANSACTION + 2;
        static final int TRANSACTION_postImage = FIRST_CALL_TRANSACTION + 3;

        private static class Proxy implements ImageDisplayInterface {

            /**
             * The remote binder every transaction is sent through; asBinder hands it back
             * unchanged.
             */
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
            public ServiceResult openSession() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ServiceResult result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // Flags 0 makes this a two-way call, so the method waits for the service to
                    // fill the reply.
                    mRemote.transact(Stub.TRANSACTION_openSession, data, reply,
                            0);
                    // Throws on the client side any exception the service recorded in the reply,
                    // before the flag is read.
                    reply.readException();
                    if (0 != reply.readInt()) {
                        result = ServiceResult.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    // Both parcels are recycled in the finally block, so they return to the pool
                    // even when transact throws.
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public ServiceResult closeSession() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ServiceResult result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_closeSession, data,
                            reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        result = ServiceResult.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public ServiceResult clear() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ServiceResult result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_clear, data, reply, 0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        result = ServiceResult.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }

            @Override
            public ServiceResult postImage(Bitmap bitmap) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                ServiceResult result;
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    // The flag lets a null Bitmap cross the binder; the Stub reads it before
                    // deciding whether to call Bitmap.CREATOR.
                    if (bitmap != null) {
                        data.writeInt(1);
                        // Flags 0 is a plain argument write, unlike the
                        // PARCELABLE_WRITE_RETURN_VALUE the Stub uses for results.
                        bitmap.writeToParcel(data, 0);
                    } else {
                        data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_postImage, data, reply,
                            0);
                    reply.readException();
                    if (0 != reply.readInt()) {
                        result = ServiceResult.CREATOR.createFromParcel(reply);
                    } else {
                        result = null;
                    }
                } finally {
                    reply.recycle();
                    data.recycle();
                }
                return result;
            }
        }

    }
}
