/*
 * Defines a Binder IPC interface for hardware self-check: listing checkable features, running all
 * checks or one, and fetching results for a type. Default returns null everywhere. Stub is the
 * service side: its constructor registers it under DESCRIPTOR, and onTransact reads arguments,
 * calls the matching method and writes the reply. Clients call Stub.asInterface on an IBinder and
 * get either the local object or an ExaminationProxy. The proxy writes the token and arguments,
 * transacts by code, then reads the status and result. _Parcel prefixes a nullable single result
 * with a 1 or 0 int.
 */
package com.android.common.osapi.selfcheck.impl;

import android.os.Parcel;
import android.os.Parcelable;

public interface IExamination extends android.os.IInterface {
    /**
     * Every proxy call writes this as its token, and onTransact checks it with enforceInterface,
     * so both sides must hold the same string. asInterface also looks up local objects by it.
     */
    String DESCRIPTOR = "com.android.common.osapi.selfcheck.impl.IExamination";

    /**
     * Has no remote, and every method, asBinder included, returns null, so callers must handle
     * null arrays and results.
     */
    class Default implements IExamination {
        @Override
        public String[] getAllFeature() throws android.os.RemoteException {
            return null;
        }

        @Override
        public ExaminationResult[] allFeatureTest() throws android.os.RemoteException {
            return null;
        }

        @Override
        public ExaminationResult test(String str) throws android.os.RemoteException {
            return null;
        }

        @Override
        public ExaminationResult[] getExaminationAllResult(String type) throws android.os.RemoteException {
            return null;
        }

        @Override
        public android.os.IBinder asBinder() {
            return null;
        }
    }

    /**
     * Service-side base: a subclass supplies the four methods, and Stub turns incoming
     * transactions into calls to them.
     */
    abstract class Stub extends android.os.Binder implements IExamination {
        /**
         * Codes are offsets from FIRST_CALL_TRANSACTION: getAllFeature +0, allFeatureTest +1, test
         * +2, getExaminationAllResult +3. Proxy and Stub must agree on each number, so renumbering
         * breaks any peer built with the old order.
         */
        public static final int TRANSACTION_allFeatureTest = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        public static final int TRANSACTION_getAllFeature = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        public static final int TRANSACTION_getExaminationAllResult = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        public static final int TRANSACTION_test = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);

        /**
         * Each call obtains two Parcels, writes the token and any argument, and transacts
         * synchronously with flags 0. Both Parcels are recycled in finally, even when transact or
         * readException throws.
         */
        public static class ExaminationProxy implements IExamination {
            public android.os.IBinder remote;

            public ExaminationProxy(android.os.IBinder iBinder) {
                remote = iBinder;
            }

            public String getInterfaceDescriptor() {
                return Stub.DESCRIPTOR;
            }

            /**
             * Get the list of features that can be self-checked
             */
            @Override
            public String[] getAllFeature() throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                java.lang.String[] _result;

                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_getAllFeature, _data, _reply, 0);
                    // readException rethrows any exception the service wrote in place of
                    // writeNoException, so the result is read only after a successful call.
                    _reply.readException();
                    // Reads the length-prefixed array that writeStringArray produced in
                    // onTransact. A null array written there comes back as null.
                    _result = _reply.createStringArray();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Perform self-check of all features
             */
            @Override
            public ExaminationResult[] allFeatureTest() throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ExaminationResult[] _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    remote.transact(Stub.TRANSACTION_allFeatureTest, _data, _reply, 0);
                    _reply.readException();
                    // Mirrors writeTypedArray on the service side. ExaminationResult.CREATOR
                    // rebuilds each element, and null entries come back as null.
                    _result = _reply.createTypedArray(ExaminationResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Perform self-check of one feature
             */
            @Override
            public ExaminationResult test(String str) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ExaminationResult _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    // The argument follows the token, matching the readString that onTransact
                    // performs after enforceInterface.
                    _data.writeString(str);
                    remote.transact(Stub.TRANSACTION_test, _data, _reply, 0);
                    _reply.readException();
                    // Reads the presence flag written by _Parcel.writeTypedParcelable: 0 yields
                    // null, and 1 hands the rest of the reply to CREATOR.
                    _result = _Parcel.readTypedParcelable(_reply, ExaminationResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            /**
             * Get all self-check results for the given type
             */
            @Override
            public ExaminationResult[] getExaminationAllResult(String type) throws android.os.RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                ExaminationResult[] _result;
                try {
                    _data.writeInterfaceToken(Stub.DESCRIPTOR);
                    _data.writeString(type);
                    // Resolves to Stub's constant (+3) because ExaminationProxy is nested in Stub.
                    remote.transact(TRANSACTION_getExaminationAllResult, _data, _reply, 0);
                    _reply.readException();
                    _result = _reply.createTypedArray(ExaminationResult.CREATOR);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public android.os.IBinder asBinder() {
                // Returns the wrapped binder, so passing a proxy's binder back through asInterface
                // gives a new proxy on that same binder.
                return remote;
            }
        }

        /**
         * Returns null for a null binder. If queryLocalInterface finds an object under DESCRIPTOR,
         * it returns that local Stub, which is called directly without parceling. Otherwise it
         * returns a new ExaminationProxy on every call, with no caching.
         */
        public static IExamination asInterface(android.os.IBinder binder) {
            if (binder == null) {
                return null;
            }
            android.os.IInterface iInterface = binder.queryLocalInterface(Stub.DESCRIPTOR);
            if (iInterface != null && iInterface instanceof IExamination) {
                return (IExamination) iInterface;
            }
            return new ExaminationProxy(binder);
        }

        /**
         * attachInterface makes queryLocalInterface return this object for DESCRIPTOR, which lets
         * asInterface skip the proxy in-process.
         */
        public Stub() {
            this.attachInterface(this, Stub.DESCRIPTOR);
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags)
                throws android.os.RemoteException {
            // Only user-range codes carry the token. System codes such as INTERFACE_TRANSACTION
            // arrive without one, so enforceInterface, which throws on a mismatched token, is
            // skipped for them.
            if (code >= android.os.IBinder.FIRST_CALL_TRANSACTION && code <= android.os.IBinder.LAST_CALL_TRANSACTION) {
                data.enforceInterface(DESCRIPTOR);
            }
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getAllFeature: {
                    String[] _result = getAllFeature();
                    // The no-exception status goes before the result so the proxy's readException
                    // finds it first. An exception thrown by the implementation leaves onTransact
                    // instead.
                    reply.writeNoException();
                    reply.writeStringArray(_result);
                    return true;
                }
                case TRANSACTION_allFeatureTest: {
                    ExaminationResult[] _result = allFeatureTest();
                    reply.writeNoException();
                    // PARCELABLE_WRITE_RETURN_VALUE marks each element as a return value, and the
                    // proxy's createTypedArray reads this layout back.
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_test: {
                    String _arg0 = data.readString();
                    ExaminationResult _result = test(_arg0);
                    reply.writeNoException();
                    // Writes 1 and then the object, or a lone 0 for null, which the proxy's test
                    // call reads with readTypedParcelable.
                    _Parcel.writeTypedParcelable(reply, _result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                case TRANSACTION_getExaminationAllResult: {
                    String _arg0 = data.readString();
                    ExaminationResult[] _result = getExaminationAllResult(_arg0);
                    reply.writeNoException();
                    reply.writeTypedArray(_result, Parcelable.PARCELABLE_WRITE_RETURN_VALUE);
                    return true;
                }
                default: {
                    // Unknown codes go to Binder, which handles its own system transactions and
                    // returns false for the rest.
                    return super.onTransact(code, data, reply, flags);
                }
            }
        }

        @Override
        public android.os.IBinder asBinder() {
            // The Stub is its own binder, so asInterface can hand it back directly in-process.
            return this;
        }
    }

    /**
     * Helpers for one nullable Parcelable: an int flag (1 present, 0 null) comes before the
     * object's fields, so reader and writer must both use them.
     */
    class _Parcel {
        public static <T> T readTypedParcelable(Parcel in, Parcelable.Creator<T> c) {
            // Example: a null result was written as a single 0, so readInt returns 0 and no
            // CREATOR call happens. Any nonzero value reads the object.
            return in.readInt() != 0
                    ? c.createFromParcel(in)
                    : null;
        }

        /**
         * The raw Creator makes the result a plain Object that the caller must cast.
         */
        public static Object readParcelable(Parcel in, Parcelable.Creator c) {
            return readTypedParcelable(in, c);
        }

        public static <T extends Parcelable> void writeTypedParcelable(Parcel out, T value, int parcelableFlags) {
            if (value != null) {
                out.writeInt(1);
                value.writeToParcel(out, parcelableFlags);
            } else {
                out.writeInt(0);
            }
        }

        /**
         * Same wire layout as writeTypedParcelable, for a plain Parcelable reference.
         */
        public static void writeParcelable(Parcel out, Parcelable value, int parcelableFlags) {
            writeTypedParcelable(out, value, parcelableFlags);
        }
    }

    /**
     * Get the list of features that can be self-checked
     */
    String[] getAllFeature() throws android.os.RemoteException;

    /**
     * Perform self-check of all features
     */
    ExaminationResult[] allFeatureTest() throws android.os.RemoteException;

    /**
     * Perform self-check of one feature
     */
    ExaminationResult test(String str) throws android.os.RemoteException;

    /**
     * Get all self-check results for the given type
     */
    ExaminationResult[] getExaminationAllResult(String type) throws android.os.RemoteException;
}
