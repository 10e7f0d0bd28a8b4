/*
 * Defines a binder interface for a printer service, with both sides of the cross-process plumbing.
 * A client gets an IPrinterAPI from asInterface. In the same process this is the Stub itself.
 * Otherwise it is a Proxy that writes each call into a Parcel, sends it under a numeric
 * transaction code and reads the result back. On the service side, Stub.onTransact reads that
 * Parcel in the same order, calls the matching method a subclass implements, and writes the result
 * into the reply. For each code, the proxy's write order and the stub's read order must stay
 * identical.
 */
package android.binder.aidl;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

public interface IPrinterAPI extends IInterface {

    int printLineEx(byte[] line) throws RemoteException;

    int printRoll(int amount) throws RemoteException;

    /**
     * The array is an out-parameter: the service fills it, and the proxy copies its contents back
     * into the caller's array.
     */
    int printGetTemperature(int[] temperatures) throws RemoteException;

    int printStatus() throws RemoteException;

    void printSetWorkTime(int first, int second) throws RemoteException;

    void printSetHeatLevel(int level) throws RemoteException;

    int printSetOverheatThreshold(int threshold) throws RemoteException;

    /**
     * Service-side base: a subclass implements the interface methods, and onTransact routes
     * incoming transactions to them.
     */
    public static abstract class Stub extends Binder implements IPrinterAPI {

        /**
         * Interface token that the proxy writes before every call and that enforceInterface
         * checks; both sides must use the same string.
         */
        private static final String DESCRIPTOR = "android.binder.aidl.IPrinterAPI";
        /**
         * Transaction codes. onTransact and Proxy write these numbers as literals, so any change
         * must be made there too.
         */
        static final int TRANSACTION_printLineEx = 1;
        static final int TRANSACTION_printRoll = 2;
        static final int TRANSACTION_printGetTemperature = 3;
        static final int TRANSACTION_printStatus = 4;
        static final int TRANSACTION_printSetWorkTime = 5;
        static final int TRANSACTION_printSetHeatLevel = 6;
        static final int TRANSACTION_printSetOverheatThreshold = 7;

        public Stub() {
            // Registers this object as the local implementation for the descriptor, so asInterface
            // in the same process returns it directly instead of wrapping it in a Proxy.
            this.attachInterface(this, "android.binder.aidl.IPrinterAPI");
        }

        /**
         * Returns null for a null binder. Returns the local object when the binder lives in this
         * process and implements the interface. Otherwise returns a Proxy that marshals calls over
         * the binder.
         */
        public static IPrinterAPI asInterface(IBinder binder) {
            if (binder == null) {
                return null;
            } else {
                IInterface localInterface = binder.queryLocalInterface("android.binder.aidl.IPrinterAPI");
                return (IPrinterAPI)(localInterface != null && localInterface instanceof IPrinterAPI? (IPrinterAPI)localInterface: new Proxy(binder));
            }
        }

        @Override
        public IBinder asBinder() {
            // A Stub is itself the binder that remote clients call.
            return this;
        }

        @Override
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            int value;
            byte[] line;
            switch(code) {
                case 1:
                    data.enforceInterface("android.binder.aidl.IPrinterAPI");
                    line = data.createByteArray();
                    value = this.printLineEx(line);
                    reply.writeNoException();
                    reply.writeInt(value);
                    return true;
                case 2:
                    data.enforceInterface("android.binder.aidl.IPrinterAPI");
                    int amount = data.readInt();
                    value = this.printRoll(amount);
                    reply.writeNoException();
                    reply.writeInt(value);
                    return true;
                case 3:
                    data.enforceInterface("android.binder.aidl.IPrinterAPI");
                    int length = data.readInt();
                    int[] temperatures;
                    // A negative length means the caller passed null, so the implementation
                    // receives null. Otherwise it gets a new zero-filled array of that length to
                    // fill. For example, a caller array of 4 arrives as length 4, and a new int[4]
                    // is handed to printGetTemperature.
                    if(length < 0) {
                        temperatures = null;
                    } else {
                        temperatures = new int[length];
                    }

                    int temperatureResult = this.printGetTemperature(temperatures);
                    reply.writeNoException();
                    reply.writeInt(temperatureResult);
                    // The filled array follows the result, matching the order in which the proxy
                    // reads them.
                    reply.writeIntArray(temperatures);
                    return true;
                case 4:
                    data.enforceInterface("android.binder.aidl.IPrinterAPI");
                    value = this.printStatus();
                    reply.writeNoException();
                    reply.writeInt(value);
                    return true;
                case 5:
                    data.enforceInterface("android.binder.aidl.IPrinterAPI");
                    // Here value holds the second argument; the two ints are read as first then
                    // second, the order the proxy writes them.
                    int first = data.readInt();
                    value = data.readInt();
                    this.printSetWorkTime(first, value);
                    reply.writeNoException();
                    return true;
                case 6:
                    data.enforceInterface("android.binder.aidl.IPrinterAPI");
                    value = data.readInt();
                    this.printSetHeatLevel(value);
                    reply.writeNoException();
                    return true;
                case 7:
                    data.enforceInterface("android.binder.aidl.IPrinterAPI");
                    int threshold = data.readInt();
                    value = this.printSetOverheatThreshold(threshold);
                    reply.writeNoException();
                    reply.writeInt(value);
                    return true;
                // Replies with the descriptor string; this code is answered without an
                // enforceInterface check.
                case 1598968902:
                    reply.writeString("android.binder.aidl.IPrinterAPI");
                    return true;
                default:
                    // Unknown codes fall through to Binder's default handling.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        /**
         * Client-side implementation that turns each interface call into a transaction on mRemote.
         */
        public static class Proxy implements IPrinterAPI {
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            @Override
            public IBinder asBinder() {
                return this.mRemote;
            }

            public String getInterfaceDescriptor() {
                return "android.binder.aidl.IPrinterAPI";
            }

            @Override
            public int printLineEx(byte[] line) throws RemoteException {
                // Parcels come from a shared pool and are returned in the finally block, even when
                // transact or readException throws.
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("android.binder.aidl.IPrinterAPI");
                    data.writeByteArray(line);
                    // Flag 0 makes this a two-way call, so the reply is filled by the time
                    // transact returns.
                    this.mRemote.transact(1, data, reply, 0);
                    // Rethrows any exception the service reported, before the result is read.
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public int printRoll(int amount) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("android.binder.aidl.IPrinterAPI");
                    data.writeInt(amount);
                    this.mRemote.transact(2, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public int printGetTemperature(int[] temperatures) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("android.binder.aidl.IPrinterAPI");
                    // Only the length is sent, not the contents; -1 encodes a null array, which
                    // the stub turns back into null.
                    if(temperatures == null) {
                        data.writeInt(-1);
                    } else {
                        data.writeInt(temperatures.length);
                    }

                    this.mRemote.transact(3, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                    // Copies the returned values into the caller's array in place, so the array
                    // sent and the array returned must have the same length.
                    reply.readIntArray(temperatures);
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public int printStatus() throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("android.binder.aidl.IPrinterAPI");
                    this.mRemote.transact(4, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }

            @Override
            public void printSetWorkTime(int first, int second) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("android.binder.aidl.IPrinterAPI");
                    // Written as first then second, the order in which onTransact reads them back.
                    data.writeInt(first);
                    data.writeInt(second);
                    this.mRemote.transact(5, data, reply, 0);
                    // There is no return value, but readException still surfaces a failure from
                    // the service.
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public void printSetHeatLevel(int level) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                try {
                    data.writeInterfaceToken("android.binder.aidl.IPrinterAPI");
                    data.writeInt(level);
                    this.mRemote.transact(6, data, reply, 0);
                    reply.readException();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

            }

            @Override
            public int printSetOverheatThreshold(int threshold) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();

                int result;
                try {
                    data.writeInterfaceToken("android.binder.aidl.IPrinterAPI");
                    data.writeInt(threshold);
                    this.mRemote.transact(7, data, reply, 0);
                    reply.readException();
                    result = reply.readInt();
                } finally {
                    reply.recycle();
                    data.recycle();
                }

                return result;
            }
        }
    }
}
