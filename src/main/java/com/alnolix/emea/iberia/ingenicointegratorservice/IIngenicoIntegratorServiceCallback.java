/*
 * Defines a Binder callback contract with five one-argument notifications, along with the Stub
 * that receives them and the Proxy that sends them. A caller wraps a remote IBinder with
 * Stub.asInterface. That returns the local implementation when it lives in the same process, or a
 * Proxy otherwise. Each Proxy method writes the interface token and its argument into a Parcel,
 * sends it under a fixed transaction code and reads back any recorded exception. The remote
 * Stub.onTransact checks the token, rebuilds the argument in the same layout and calls the
 * matching method. A static default implementation, shared by every proxy, can stand in when a
 * transaction is not handled.
 */
package com.alnolix.emea.iberia.ingenicointegratorservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IIngenicoIntegratorServiceCallback extends IInterface {

    /**
     * Base for the receiving side. Subclasses implement the five callbacks, and the Binder
     * framework delivers each incoming call through onTransact.
     */
    abstract class Stub extends Binder implements IIngenicoIntegratorServiceCallback {

        /**
         * Construct the stub and attach it to the interface.
         */
        public Stub() {
            // Registering this object under DESCRIPTOR lets queryLocalInterface find it.
            // asInterface in the same process then returns this object itself instead of a Proxy.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.alnolix.emea.iberia.ingenicointegratorservice.IIngenicoIntegratorServiceCallback interface,
         * generating a proxy if needed.
         */
        public static IIngenicoIntegratorServiceCallback asInterface(IBinder obj) {
            // A null binder yields null rather than a proxy, so callers must check the result.
            if ((obj == null)) {
                return null;
            }
            // queryLocalInterface returns the attached object only when the binder lives in this
            // process and was attached with the same descriptor. Otherwise it returns null, and
            // the binder is wrapped in a Proxy below.
            IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof IIngenicoIntegratorServiceCallback))) {
                return ((IIngenicoIntegratorServiceCallback) iin);
            }
            return new Proxy(obj);
        }

        /**
         * Returns the Binder for this object.
         */
        @Override
        public IBinder asBinder() {
            return this;
        }

        /**
         * Dispatches an incoming transaction by its code. Each case reads data in exactly the
         * order the Proxy wrote it: the interface token first, then the single argument. After the
         * callback returns, writeNoException marks a normal reply, which the Proxy consumes with
         * readException. Codes not listed here are passed to Binder's own handling.
         */
        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Answers the framework's descriptor query with the interface name, without
                // checking a token or calling any callback.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_onPaymentReceived: {
                    // enforceInterface consumes the caller's token and throws SecurityException if
                    // it differs from DESCRIPTOR, so a mismatched interface is rejected before any
                    // argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.onPaymentReceived(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPaymentResult: {
                    data.enforceInterface(DESCRIPTOR);
                    PaymentResponse _arg0;
                    // Reads the presence flag the Proxy writes before a Parcelable. Nonzero means
                    // a PaymentResponse follows; zero means the caller passed null, and the
                    // callback then receives null.
                    if ((0 != data.readInt())) {
                        _arg0 = PaymentResponse.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onPaymentResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPrintResult: {
                    data.enforceInterface(DESCRIPTOR);
                    PaymentStatus _arg0;
                    // Same presence-flag layout as above, here for a PaymentStatus.
                    if ((0 != data.readInt())) {
                        _arg0 = PaymentStatus.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.onPrintResult(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onMerchantResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.onMerchantResponse(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_onPaymentAppConfigResponse: {
                    data.enforceInterface(DESCRIPTOR);
                    String _arg0;
                    _arg0 = data.readString();
                    this.onPaymentAppConfigResponse(_arg0);
                    reply.writeNoException();
                    return true;
                }
            }
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side implementation that forwards each callback across the binder held in
         * mRemote. Every call passes flags 0, so it is synchronous and the caller waits until the
         * remote method returns.
         */
        public static class Proxy implements IIngenicoIntegratorServiceCallback {
            /**
             * Static, so a single fallback is shared by every Proxy of this interface. Only
             * setDefaultImpl assigns it.
             */
            public static IIngenicoIntegratorServiceCallback sDefaultImpl;
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                mRemote = remote;
            }

            /**
             * Returns the remote Binder this proxy talks to.
             */
            @Override
            public IBinder asBinder() {
                return mRemote;
            }

            public String getInterfaceDescriptor() {
                return DESCRIPTOR;
            }

            @Override
            public void onPaymentReceived(String receivedPayment) throws RemoteException {
                // Both parcels come from the pool and are recycled in the finally block whether
                // the call succeeds, returns early or throws.
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // The token must come first because Stub.onTransact calls enforceInterface
                    // before reading the argument.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(receivedPayment);
                    // transact returns false when the remote side did not handle the code. Only
                    // then, and only if a default implementation was set, the same call is
                    // replayed locally and the reply is never read.
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPaymentReceived, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPaymentReceived(receivedPayment);
                        return;
                    }
                    // Rethrows any exception the remote side recorded in the reply. For a normal
                    // reply it just consumes the no-exception header.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPaymentResult(PaymentResponse result) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 followed by the flattened object, or 0 for null; this order must
                    // match the readInt check in onTransact. For example, a null result sends only
                    // the token and a single 0.
                    if ((result != null)) {
                        _data.writeInt(1);
                        result.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPaymentResult, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPaymentResult(result);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPrintResult(PaymentStatus printResult) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Same 1/0 presence flag as onPaymentResult, so a null printResult arrives as
                    // null.
                    if ((printResult != null)) {
                        _data.writeInt(1);
                        printResult.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPrintResult, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPrintResult(printResult);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onMerchantResponse(String response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    // Strings need no presence flag because Parcel strings carry null themselves.
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(response);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onMerchantResponse, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onMerchantResponse(response);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void onPaymentAppConfigResponse(String response) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(response);
                    boolean _status = mRemote.transact(Stub.TRANSACTION_onPaymentAppConfigResponse, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().onPaymentAppConfigResponse(response);
                        return;
                    }
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Written as the token of every request and returned for INTERFACE_TRANSACTION. Both sides
         * must use the same string, or enforceInterface rejects the call.
         */
        private static final String DESCRIPTOR = "com.alnolix.emea.iberia.ingenicointegratorservice.IIngenicoIntegratorServiceCallback";

        /**
         * Codes are consecutive offsets from FIRST_CALL_TRANSACTION, in declaration order. Sender
         * and receiver must agree on each number, so inserting a method would shift every later
         * code.
         */
        static final int TRANSACTION_onPaymentReceived = (IBinder.FIRST_CALL_TRANSACTION + 0);

        static final int TRANSACTION_onPaymentResult = (IBinder.FIRST_CALL_TRANSACTION + 1);

        static final int TRANSACTION_onPrintResult = (IBinder.FIRST_CALL_TRANSACTION + 2);

        static final int TRANSACTION_onMerchantResponse = (IBinder.FIRST_CALL_TRANSACTION + 3);

        static final int TRANSACTION_onPaymentAppConfigResponse = (IBinder.FIRST_CALL_TRANSACTION + 4);

        /**
         * The default implementation of this interface.
         */
        public static IIngenicoIntegratorServiceCallback getDefaultImpl() {
            // Returns null until setDefaultImpl has succeeded once.
            return Proxy.sDefaultImpl;
        }

        /**
         * Sets the default implementation. Returns false if a default was already set
         * or the given implementation is null.
         */
        public static boolean setDefaultImpl(IIngenicoIntegratorServiceCallback impl) {
            if ((Proxy.sDefaultImpl == null) && (impl != null)) {
                Proxy.sDefaultImpl = impl;
                return true;
            }
            return false;
        }
    }

    /**
     * No-op implementation: every callback does nothing, and asBinder returns null. It can serve
     * as a local fallback, but it has no binder to hand to another process.
     */
    class Default implements IIngenicoIntegratorServiceCallback {
        @Override
        public IBinder asBinder() {
            return null;
        }

        @Override
        public void onPaymentReceived(String receivedPayment) throws RemoteException {
        }

        @Override
        public void onPaymentResult(PaymentResponse result) throws RemoteException {
        }

        @Override
        public void onPrintResult(PaymentStatus printResult) throws RemoteException {
        }

        @Override
        public void onMerchantResponse(String response) throws RemoteException {
        }

        @Override
        public void onPaymentAppConfigResponse(String response) throws RemoteException {
        }
    }

    /**
     * Invoked on the Stub side when the matching transaction arrives. Through the Proxy, each call
     * blocks until the remote implementation returns or a RemoteException is raised.
     */
    void onPaymentReceived(String receivedPayment) throws RemoteException;

    void onPaymentResult(PaymentResponse result) throws RemoteException;

    void onPrintResult(PaymentStatus printResult) throws RemoteException;

    void onMerchantResponse(String response) throws RemoteException;

    void onPaymentAppConfigResponse(String response) throws RemoteException;
}
