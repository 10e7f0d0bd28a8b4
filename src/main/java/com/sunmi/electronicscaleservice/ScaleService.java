/*
 * Defines the Binder IPC contract for an electronic scale service. A client gets a ScaleService
 * from Stub.asInterface, which returns the service object itself when caller and service share a
 * process and otherwise wraps the remote IBinder in a Proxy. Each Proxy method writes the
 * interface token and its arguments into a Parcel, sends it synchronously under a fixed
 * transaction code, and reads an exception header and any result from the reply. On the service
 * side, Stub.onTransact reads the same values in the same order, calls the matching abstract
 * method and writes the header and result back. When the remote reports a code as unhandled, a
 * Proxy falls back to a process-wide default implementation, such as the no-op Default class,
 * registered once through setDefaultImpl.
 */
package com.sunmi.electronicscaleservice;

import android.os.Binder;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * AIDL interface of the electronic scale service.
 */
public interface ScaleService extends IInterface {
    /**
     * Sent as transaction 1. The proxy writes the callback's binder, or a null binder when
     * callback is null. The service side rebuilds a ScaleCallback from that binder with
     * ScaleCallback.Stub.asInterface, and the reply carries only the exception header.
     */
    void getData(ScaleCallback callback) throws RemoteException;

    /**
     * Sent as transaction 2, with no arguments and no result. Like every call in this interface it
     * is sent with flags 0, so the caller blocks until the service side returns.
     */
    void zero() throws RemoteException;

    /**
     * Sent as transaction 3, with no arguments; the reply holds only the exception header.
     */
    void tare() throws RemoteException;

    /**
     * Sent as transaction 4; value travels as a single int and is read back with readInt before
     * the service's digitalTare runs.
     */
    void digitalTare(int value) throws RemoteException;

    /**
     * Sent as transaction 5; the service's int result follows the exception header in the reply.
     */
    int readSealState() throws RemoteException;

    /**
     * Sent as transaction 6. The reply carries a length-prefixed int array, which the proxy turns
     * into a new array, or into null when the service returned null.
     */
    int[] readAcceleData() throws RemoteException;

    /**
     * Sent as transaction 7 and marshalled exactly like readAcceleData: no arguments, and a new
     * int array or null back.
     */
    int[] readAcceleCalData() throws RemoteException;

    /**
     * Sent as transaction 8; returns the single int that the service wrote after the exception
     * header.
     */
    int getFirmwareVersion() throws RemoteException;

    /**
     * Sent as transaction 9, with no arguments and no result.
     */
    void restart() throws RemoteException;

    /**
     * Sent as transaction 10; mode is written as one int.
     */
    void setMode(int mode) throws RemoteException;

    /**
     * Sent as transaction 11, with no arguments and no result.
     */
    void reqWeightOutPut() throws RemoteException;

    /**
     * Sent as transaction 12, with no arguments and no result.
     */
    void stopWeightOutput() throws RemoteException;

    /**
     * Sent as transaction 13. type is written before cap and onTransact reads them in that order,
     * so changing the order on only one side would swap the two values.
     */
    void setFilter(int type, int cap) throws RemoteException;

    /**
     * Sent as transaction 14, with no arguments and no result.
     */
    void enterCal() throws RemoteException;

    /**
     * Sent as transaction 15; the result is one int read after the exception header.
     */
    int getCalStatus() throws RemoteException;

    /**
     * Sent as transaction 16, with no arguments and no result.
     */
    void clearCalStatus() throws RemoteException;

    /**
     * Sent as transaction 17, with no arguments and no result.
     */
    void readZero() throws RemoteException;

    /**
     * Sent as transaction 18, with no arguments and no result.
     */
    void readSpan() throws RemoteException;

    /**
     * Sent as transaction 19, with no arguments and no result.
     */
    void saveCal() throws RemoteException;

    /**
     * Sent as transaction 20, with no arguments and no result.
     */
    void abortCal() throws RemoteException;

    /**
     * Sent as transaction 21; mode is written as one int.
     */
    void setTcMode(int mode) throws RemoteException;

    /**
     * Sent as transaction 22; the result is one int.
     */
    int getAdTemp() throws RemoteException;

    /**
     * Sent as transaction 23, and cal works in both directions. The service receives a fresh copy,
     * and whatever that copy holds after the service's writeTccPara returns is copied back into
     * the caller's array, element by element.
     */
    void writeTccPara(int[] cal) throws RemoteException;

    /**
     * Sent as transaction 24, with cal written before len. As with writeTccPara, the contents of
     * the service's copy are copied back into the caller's cal after the call, so data comes out
     * through that array rather than through a return value.
     */
    void readTccPara(int[] cal, int len) throws RemoteException;

    /**
     * Sent as transaction 25; f is written as one int.
     */
    void setCreepMode(int f) throws RemoteException;

    /**
     * Sent as transaction 26; f is written before r, and onTransact reads them in the same order.
     */
    void setCreepPara(int f, int r) throws RemoteException;

    /**
     * Sent as transaction 27, with no arguments and no result.
     */
    void cancelGetData() throws RemoteException;

    /**
     * Sent as transaction 28. The callback travels as its binder, or as a null binder when
     * callback is null, and the service side rebuilds it with
     * FirmwareVersionCallback.Stub.asInterface.
     */
    void setFirmwareVersionCallback(FirmwareVersionCallback callback) throws RemoteException;

    /**
     * Sent as transaction 29; antiItterState is written as one int.
     */
    void setAntiJitter(int antiItterState) throws RemoteException;

    /**
     * Sent as transaction 30; three ints are written in the order geoMode, capacity, inc, and
     * onTransact reads them in that order.
     */
    void setFilterGeo(int geoMode, int capacity, int inc) throws RemoteException;

    /**
     * Sent as transaction 31; the result is a new int array, or null when the service returned
     * null.
     */
    int[] getCalPara() throws RemoteException;

    /**
     * Sent as transaction 32; geoCode is written as one int, and the boolean result comes back as
     * an int, 1 for true and 0 for false.
     */
    boolean writeGeo(int geoCode) throws RemoteException;

    /**
     * Sent as transaction 33, with no arguments; the boolean result is encoded as an int in the
     * reply.
     */
    boolean openPort() throws RemoteException;

    /**
     * Sent as transaction 34, with no arguments; the boolean result is encoded as an int in the
     * reply.
     */
    boolean closePort() throws RemoteException;

    /**
     * Sent as transaction 35; range is written as a length-prefixed int array. Unlike
     * writeTccPara, nothing is copied back into it.
     */
    void setClearZeroRange(int[] range) throws RemoteException;

    /**
     * Sent as transaction 36; the result is a new int array, or null.
     */
    int[] getClearZeroRange() throws RemoteException;

    /**
     * Sent as transaction 37; the boolean result comes back as an int.
     */
    boolean getGeoEnable() throws RemoteException;

    /**
     * Sent as transaction 38; geoLatitude is written with writeFloat, and the boolean result comes
     * back as an int.
     */
    boolean setGeo(float geoLatitude) throws RemoteException;

    /**
     * Sent as transaction 39; the float result is read with readFloat after the exception header.
     */
    float getGeo() throws RemoteException;

    /**
     * Sent as transaction 40; step is written as one int, and the boolean result comes back as an
     * int.
     */
    boolean setZeroTrack(int step) throws RemoteException;

    /**
     * Sent as transaction 41; the result is one int.
     */
    int getZeroTrack() throws RemoteException;

    /**
     * Sent as transaction 42; the result is one int.
     */
    int getEventCounter() throws RemoteException;

    /**
     * Sent as transaction 43; the result is one int.
     */
    int getChecksum() throws RemoteException;

    /**
     * Sent as transaction 44; the result is a new int array, or null.
     */
    int[] getCreepPara() throws RemoteException;

    /**
     * Sent as transaction 45; price is written with writeString, which can also carry null. The
     * boolean result comes back as an int.
     */
    boolean setUnitPrice(String price) throws RemoteException;

    /**
     * Sent as transaction 46; the result is read with readString and is null when the service
     * returned null.
     */
    String getUnitPrice() throws RemoteException;

    /**
     * Sent as transaction 47; unit is written as one int, and the boolean result comes back as an
     * int.
     */
    boolean setUnit(int unit) throws RemoteException;

    /**
     * Sent as transaction 48; the result is one int.
     */
    int getUnit() throws RemoteException;

    /**
     * Sent as transaction 49, the highest code this interface uses. A method added here needs a
     * new code in both the Stub switch and its Proxy.
     */
    int getScaleType() throws RemoteException;

    /**
     * Service-side base class. A service extends Stub, implements the abstract ScaleService
     * methods and hands the Stub out as its binder. Transactions from remote callers are unpacked
     * in onTransact and dispatched to those methods, while in-process callers that get the Stub
     * from asInterface call the methods directly.
     */
    abstract class Stub extends Binder implements ScaleService {
        private static final String DESCRIPTOR = "com.sunmi.electronicscaleservice.ScaleService";
        /**
         * Codes start at 1, the value of IBinder.FIRST_CALL_TRANSACTION, and run without gaps up
         * to 49 in the order of the interface methods. Proxy sends these numbers and onTransact
         * switches on them, so renumbering one breaks calls between a client and a service built
         * with different numbering.
         */
        static final int TRANSACTION_getData = 1;
        static final int TRANSACTION_zero = 2;
        static final int TRANSACTION_tare = 3;
        static final int TRANSACTION_digitalTare = 4;
        static final int TRANSACTION_readSealState = 5;
        static final int TRANSACTION_readAcceleData = 6;
        static final int TRANSACTION_readAcceleCalData = 7;
        static final int TRANSACTION_getFirmwareVersion = 8;
        static final int TRANSACTION_restart = 9;
        static final int TRANSACTION_setMode = 10;
        static final int TRANSACTION_reqWeightOutPut = 11;
        static final int TRANSACTION_stopWeightOutput = 12;
        static final int TRANSACTION_setFilter = 13;
        static final int TRANSACTION_enterCal = 14;
        static final int TRANSACTION_getCalStatus = 15;
        static final int TRANSACTION_clearCalStatus = 16;
        static final int TRANSACTION_readZero = 17;
        static final int TRANSACTION_readSpan = 18;
        static final int TRANSACTION_saveCal = 19;
        static final int TRANSACTION_abortCal = 20;
        static final int TRANSACTION_setTcMode = 21;
        static final int TRANSACTION_getAdTemp = 22;
        static final int TRANSACTION_writeTccPara = 23;
        static final int TRANSACTION_readTccPara = 24;
        static final int TRANSACTION_setCreepMode = 25;
        static final int TRANSACTION_setCreepPara = 26;
        static final int TRANSACTION_cancelGetData = 27;
        static final int TRANSACTION_setFirmwareVersionCallback = 28;
        static final int TRANSACTION_setAntiJitter = 29;
        static final int TRANSACTION_setFilterGeo = 30;
        static final int TRANSACTION_getCalPara = 31;
        static final int TRANSACTION_writeGeo = 32;
        static final int TRANSACTION_openPort = 33;
        static final int TRANSACTION_closePort = 34;
        static final int TRANSACTION_setClearZeroRange = 35;
        static final int TRANSACTION_getClearZeroRange = 36;
        static final int TRANSACTION_getGeoEnable = 37;
        static final int TRANSACTION_setGeo = 38;
        static final int TRANSACTION_getGeo = 39;
        static final int TRANSACTION_setZeroTrack = 40;
        static final int TRANSACTION_getZeroTrack = 41;
        static final int TRANSACTION_getEventCounter = 42;
        static final int TRANSACTION_getChecksum = 43;
        static final int TRANSACTION_getCreepPara = 44;
        static final int TRANSACTION_setUnitPrice = 45;
        static final int TRANSACTION_getUnitPrice = 46;
        static final int TRANSACTION_setUnit = 47;
        static final int TRANSACTION_getUnit = 48;
        static final int TRANSACTION_getScaleType = 49;

        /**
         * attachInterface records this object under the descriptor string. That is what lets
         * queryLocalInterface in asInterface return the Stub itself to callers in the same
         * process.
         */
        public Stub() {
            this.attachInterface(this, "com.sunmi.electronicscaleservice.ScaleService");
        }

        /**
         * Returns null for a null binder. When the binder is a Stub living in this process,
         * queryLocalInterface yields it and calls skip parceling entirely; otherwise a new Proxy
         * wraps the binder. Calling this twice with the same remote binder therefore gives two
         * distinct Proxy objects.
         */
        public static ScaleService asInterface(IBinder obj) {
            if (obj == null) {
                return null;
            } else {
                IInterface iin = obj.queryLocalInterface("com.sunmi.electronicscaleservice.ScaleService");
                // The instanceof test keeps a local interface registered under the same descriptor
                // but not implementing ScaleService from being cast. Such an object is wrapped in
                // a Proxy instead.
                return iin != null && iin instanceof ScaleService ? (ScaleService) iin : new ScaleService.Stub.Proxy(obj);
            }
        }

        /**
         * The Stub is its own binder, so returning it from a bound service hands out this object.
         */
        public IBinder asBinder() {
            return this;
        }

        /**
         * Stores the fallback that every Proxy in the process uses when transact returns false;
         * the slot is static and shared by all proxies. Once a non-null implementation is stored,
         * any further call throws IllegalStateException, even a call with null. Passing null while
         * the slot is empty returns false and leaves it empty, so a later call can still succeed.
         */
        public static boolean setDefaultImpl(ScaleService impl) {
            if (ScaleService.Stub.Proxy.sDefaultImpl != null) {
                throw new IllegalStateException("setDefaultImpl() called twice");
            } else if (impl != null) {
                ScaleService.Stub.Proxy.sDefaultImpl = impl;
                return true;
            } else {
                return false;
            }
        }

        /**
         * Returns null until setDefaultImpl has stored an implementation.
         */
        public static ScaleService getDefaultImpl() {
            return ScaleService.Stub.Proxy.sDefaultImpl;
        }

        /**
         * Each call case first checks the interface token with enforceInterface, which throws
         * SecurityException when the caller wrote a different descriptor. It then reads the
         * arguments in exactly the order the Proxy wrote them and calls the implementation.
         * writeNoException goes before any result because the proxy reads the header first.
         * Returning true marks the code as handled, and unknown codes go to Binder.onTransact,
         * which returns false for codes it does not recognise; that false is what triggers a
         * Proxy's default-implementation fallback.
         */
        public boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            switch (code) {
                // Cases 1 to 4 and 17 are written as literals equal to TRANSACTION_getData through
                // TRANSACTION_digitalTare and TRANSACTION_readZero, so they must stay equal to
                // those constants.
                case 1:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    // The callback arrives as a binder and is turned back into a ScaleCallback
                    // before the call. When the client is in another process, calls on it go back
                    // across Binder to that client.
                    ScaleCallback _arg0 = ScaleCallback.Stub.asInterface(data.readStrongBinder());
                    this.getData(_arg0);
                    reply.writeNoException();
                    return true;
                case 2:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    this.zero();
                    reply.writeNoException();
                    return true;
                case 3:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    this.tare();
                    reply.writeNoException();
                    return true;
                case 4:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    // A single int, matching the one writeInt in Proxy.digitalTare.
                    int _arg01 = data.readInt();
                    this.digitalTare(_arg01);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_readSealState:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    // The int is written after the header, matching the readException then readInt
                    // order in the proxy.
                    int _result = this.readSealState();
                    reply.writeNoException();
                    reply.writeInt(_result);
                    return true;
                case TRANSACTION_readAcceleData:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    // writeIntArray writes the length and then the elements, or -1 for a null
                    // array, which the proxy's createIntArray turns back into null.
                    int[] _result1 = this.readAcceleData();
                    reply.writeNoException();
                    reply.writeIntArray(_result1);
                    return true;
                case TRANSACTION_readAcceleCalData:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int[] _result2 = this.readAcceleCalData();
                    reply.writeNoException();
                    reply.writeIntArray(_result2);
                    return true;
                case TRANSACTION_getFirmwareVersion:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _result3 = this.getFirmwareVersion();
                    reply.writeNoException();
                    reply.writeInt(_result3);
                    return true;
                case TRANSACTION_restart:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    this.restart();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setMode:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    // One int, read in the same position Proxy.setMode wrote it.
                    int _arg02 = data.readInt();
                    this.setMode(_arg02);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_reqWeightOutPut:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    this.reqWeightOutPut();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_stopWeightOutput:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    this.stopWeightOutput();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFilter:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _arg03 = data.readInt();
                    // The second int is cap, because Proxy.setFilter writes type first.
                    int _arg1 = data.readInt();
                    this.setFilter(_arg03, _arg1);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_enterCal:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    this.enterCal();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getCalStatus:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _result4 = this.getCalStatus();
                    reply.writeNoException();
                    reply.writeInt(_result4);
                    return true;
                case TRANSACTION_clearCalStatus:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    this.clearCalStatus();
                    reply.writeNoException();
                    return true;
                case 17:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    this.readZero();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_readSpan:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    this.readSpan();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_saveCal:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    this.saveCal();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_abortCal:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    this.abortCal();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setTcMode:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _arg04 = data.readInt();
                    this.setTcMode(_arg04);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getAdTemp:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _result5 = this.getAdTemp();
                    reply.writeNoException();
                    reply.writeInt(_result5);
                    return true;
                case TRANSACTION_writeTccPara:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    // createIntArray gives the service a new array. After writeTccPara returns,
                    // that same array is written to the reply, so any changes the implementation
                    // made to its elements reach the caller.
                    int[] _arg05 = data.createIntArray();
                    this.writeTccPara(_arg05);
                    reply.writeNoException();
                    reply.writeIntArray(_arg05);
                    return true;
                case TRANSACTION_readTccPara:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int[] _arg06 = data.createIntArray();
                    // len is read after the array, matching the proxy's write order. The array
                    // sent back has the length the caller passed in, whatever len holds, because
                    // the implementation receives an already sized array.
                    int _arg12 = data.readInt();
                    this.readTccPara(_arg06, _arg12);
                    reply.writeNoException();
                    // Echoing the array lets the proxy copy the service's values into the caller's
                    // array; without this write the proxy's readIntArray would find no array in
                    // the reply.
                    reply.writeIntArray(_arg06);
                    return true;
                case TRANSACTION_setCreepMode:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _arg07 = data.readInt();
                    this.setCreepMode(_arg07);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setCreepPara:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _arg08 = data.readInt();
                    int _arg13 = data.readInt();
                    this.setCreepPara(_arg08, _arg13);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_cancelGetData:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    this.cancelGetData();
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFirmwareVersionCallback:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    // The firmware callback is rebuilt from its binder in the same way as the
                    // ScaleCallback in case 1.
                    FirmwareVersionCallback _arg09 = FirmwareVersionCallback.Stub.asInterface(data.readStrongBinder());
                    this.setFirmwareVersionCallback(_arg09);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setAntiJitter:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _arg010 = data.readInt();
                    this.setAntiJitter(_arg010);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_setFilterGeo:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _arg011 = data.readInt();
                    int _arg14 = data.readInt();
                    // Third int, inc; Proxy.setFilterGeo writes geoMode, capacity and inc in that
                    // order.
                    int _arg2 = data.readInt();
                    this.setFilterGeo(_arg011, _arg14, _arg2);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getCalPara:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int[] _result6 = this.getCalPara();
                    reply.writeNoException();
                    reply.writeIntArray(_result6);
                    return true;
                case TRANSACTION_writeGeo:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _arg012 = data.readInt();
                    boolean _result7 = this.writeGeo(_arg012);
                    reply.writeNoException();
                    // Booleans cross as ints, 1 for true and 0 for false; the proxy treats any
                    // nonzero value as true.
                    reply.writeInt(_result7 ? 1 : 0);
                    return true;
                case TRANSACTION_openPort:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _result8 = this.openPort();
                    reply.writeNoException();
                    reply.writeInt(_result8 ? 1 : 0);
                    return true;
                case TRANSACTION_closePort:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _result9 = this.closePort();
                    reply.writeNoException();
                    reply.writeInt(_result9 ? 1 : 0);
                    return true;
                case TRANSACTION_setClearZeroRange:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    // The range array is only read; nothing is written back for it, unlike
                    // writeTccPara.
                    int[] _arg013 = data.createIntArray();
                    this.setClearZeroRange(_arg013);
                    reply.writeNoException();
                    return true;
                case TRANSACTION_getClearZeroRange:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int[] _result10 = this.getClearZeroRange();
                    reply.writeNoException();
                    reply.writeIntArray(_result10);
                    return true;
                case TRANSACTION_getGeoEnable:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _result11 = this.getGeoEnable();
                    reply.writeNoException();
                    reply.writeInt(_result11 ? 1 : 0);
                    return true;
                case TRANSACTION_setGeo:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    // readFloat pairs with the proxy's writeFloat, so the four bytes are read back
                    // as the same float.
                    float _arg014 = data.readFloat();
                    boolean _result12 = this.setGeo(_arg014);
                    reply.writeNoException();
                    reply.writeInt(_result12 ? 1 : 0);
                    return true;
                case TRANSACTION_getGeo:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    float _result13 = this.getGeo();
                    reply.writeNoException();
                    // The float result follows the header and is read with readFloat on the proxy
                    // side.
                    reply.writeFloat(_result13);
                    return true;
                case TRANSACTION_setZeroTrack:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _arg015 = data.readInt();
                    boolean _result14 = this.setZeroTrack(_arg015);
                    reply.writeNoException();
                    reply.writeInt(_result14 ? 1 : 0);
                    return true;
                case TRANSACTION_getZeroTrack:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _result15 = this.getZeroTrack();
                    reply.writeNoException();
                    reply.writeInt(_result15);
                    return true;
                case TRANSACTION_getEventCounter:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _result16 = this.getEventCounter();
                    reply.writeNoException();
                    reply.writeInt(_result16);
                    return true;
                case TRANSACTION_getChecksum:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _result17 = this.getChecksum();
                    reply.writeNoException();
                    reply.writeInt(_result17);
                    return true;
                case TRANSACTION_getCreepPara:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int[] _result18 = this.getCreepPara();
                    reply.writeNoException();
                    reply.writeIntArray(_result18);
                    return true;
                case TRANSACTION_setUnitPrice:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    // readString returns null when the proxy wrote a null price.
                    String _arg016 = data.readString();
                    boolean _result19 = this.setUnitPrice(_arg016);
                    reply.writeNoException();
                    reply.writeInt(_result19 ? 1 : 0);
                    return true;
                case TRANSACTION_getUnitPrice:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    String _result20 = this.getUnitPrice();
                    reply.writeNoException();
                    // writeString also carries null, so a null unit price reaches the proxy as
                    // null.
                    reply.writeString(_result20);
                    return true;
                case TRANSACTION_setUnit:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _arg017 = data.readInt();
                    boolean _result21 = this.setUnit(_arg017);
                    reply.writeNoException();
                    reply.writeInt(_result21 ? 1 : 0);
                    return true;
                case TRANSACTION_getUnit:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _result22 = this.getUnit();
                    reply.writeNoException();
                    reply.writeInt(_result22);
                    return true;
                case TRANSACTION_getScaleType:
                    data.enforceInterface("com.sunmi.electronicscaleservice.ScaleService");
                    int _result23 = this.getScaleType();
                    reply.writeNoException();
                    reply.writeInt(_result23);
                    return true;
                // INTERFACE_TRANSACTION is the Binder query for an object's interface name. It is
                // answered with the descriptor string and, unlike the call cases, does not run
                // enforceInterface.
                case INTERFACE_TRANSACTION:
                    reply.writeString("com.sunmi.electronicscaleservice.ScaleService");
                    return true;
                default:
                    // Codes not listed here, including any beyond 49, return whatever
                    // Binder.onTransact decides; a false return there makes a Proxy try its
                    // default implementation.
                    return super.onTransact(code, data, reply, flags);
            }
        }

        public static class Proxy implements ScaleService {
            /**
             * Fallback implementation read through Stub.getDefaultImpl by every proxy method and
             * written by Stub.setDefaultImpl.
             */
            public static ScaleService sDefaultImpl;
            /**
             * Binder of the service. Every transaction goes through it, and asBinder returns it so
             * the proxy can be passed on as the remote object.
             */
            private IBinder mRemote;

            public Proxy(IBinder remote) {
                this.mRemote = remote;
            }

            public IBinder asBinder() {
                return this.mRemote;
            }

            /**
             * The same string every proxy method writes as its interface token and that onTransact
             * checks.
             */
            public String getInterfaceDescriptor() {
                return "com.sunmi.electronicscaleservice.ScaleService";
            }

            /**
             * Both Parcels come from Parcel.obtain's pool and are recycled in the finally block on
             * every path. That includes the early return to the default implementation and a
             * RemoteException thrown by transact.
             */
            public void getData(ScaleCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    // A null callback is sent as a null binder instead of calling asBinder on
                    // null.
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    // Flags 0 makes this a blocking call. transact returns false when the remote
                    // did not handle code 1, which is the only case that can reach the fallback.
                    boolean _status = this.mRemote.transact(1, _data, _reply, 0);
                    // The fallback gets the original callback object rather than its binder. If no
                    // default is set, a false status still goes on to readException.
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().getData(callback);
                        return;
                    }

                    // readException rethrows an exception that the service side recorded in the
                    // reply header, and returns quietly after a writeNoException.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Sends only the interface token under code 2; the same pattern holds for every
             * no-argument method below.
             */
            public void zero() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(2, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().zero();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Sends only the token under code 3, then reads the exception header.
             */
            public void tare() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(3, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().tare();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * value is written after the token, the position where onTransact's readInt expects
             * it; the fallback receives the same value.
             */
            public void digitalTare(int value) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeInt(value);
                    boolean _status = this.mRemote.transact(4, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().digitalTare(value);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Value-returning proxies invert the test. When the remote handled the call, or no
             * default exists, they read the header and then the result; only an unhandled code
             * with a default set takes the result from the default.
             */
            public int readSealState() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_readSealState, _data, _reply, 0);
                    // Example: transact returns true, so readException runs and then readInt
                    // yields the int the service wrote. If transact returned false and a default
                    // were set, that default's readSealState result would be returned instead.
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    // The fallback result is returned after the finally block has recycled both
                    // Parcels.
                    _result = getDefaultImpl().readSealState();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * createIntArray returns a new array sized from the reply's length prefix, or null
             * when the service sent a null array.
             */
            public int[] readAcceleData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int[] _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_readAcceleData, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.createIntArray();
                        return _result;
                    }

                    _result = getDefaultImpl().readAcceleData();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 7; the array is read the same way as in readAcceleData.
             */
            public int[] readAcceleCalData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int[] _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_readAcceleCalData, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.createIntArray();
                        return _result;
                    }

                    _result = getDefaultImpl().readAcceleCalData();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 8; a single int follows the exception header.
             */
            public int getFirmwareVersion() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getFirmwareVersion, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = getDefaultImpl().getFirmwareVersion();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 9, with no arguments; a handled call ends with readException.
             */
            public void restart() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_restart, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().restart();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * mode follows the token; the fallback receives the same mode.
             */
            public void setMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeInt(mode);
                    boolean _status = this.mRemote.transact(TRANSACTION_setMode, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setMode(mode);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 11, with no arguments and no result.
             */
            @Override
            public void reqWeightOutPut() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_reqWeightOutPut, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().reqWeightOutPut();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 12, with no arguments and no result.
             */
            @Override
            public void stopWeightOutput() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_stopWeightOutput, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().stopWeightOutput();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * type is written before cap, the order in which onTransact reads them back.
             */
            @Override
            public void setFilter(int type, int cap) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeInt(type);
                    _data.writeInt(cap);
                    boolean _status = this.mRemote.transact(TRANSACTION_setFilter, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setFilter(type, cap);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 14, with no arguments and no result.
             */
            @Override
            public void enterCal() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_enterCal, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().enterCal();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 15; the int result is read after the header, or taken from the fallback.
             */
            @Override
            public int getCalStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getCalStatus, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = getDefaultImpl().getCalStatus();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 16, with no arguments and no result.
             */
            @Override
            public void clearCalStatus() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_clearCalStatus, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().clearCalStatus();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 17, with no arguments and no result.
             */
            @Override
            public void readZero() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    // The literal 17 equals TRANSACTION_readZero and must stay in step with case
                    // 17 in onTransact.
                    boolean _status = this.mRemote.transact(17, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().readZero();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 18, with no arguments and no result.
             */
            @Override
            public void readSpan() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_readSpan, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().readSpan();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 19, with no arguments and no result.
             */
            @Override
            public void saveCal() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_saveCal, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().saveCal();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 20, with no arguments and no result.
             */
            @Override
            public void abortCal() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_abortCal, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().abortCal();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * mode is written as one int under code 21.
             */
            @Override
            public void setTcMode(int mode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeInt(mode);
                    boolean _status = this.mRemote.transact(TRANSACTION_setTcMode, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setTcMode(mode);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 22; a single int result.
             */
            @Override
            public int getAdTemp() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getAdTemp, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = getDefaultImpl().getAdTemp();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * cal is an in-out array. Its contents are sent, and after a handled call the array in
             * the reply is copied into cal in place. For example, if cal holds 4 ints and the
             * service changes its copy's first element, the caller's cal[0] changes too. On the
             * fallback path the default receives the caller's own array.
             */
            @Override
            public void writeTccPara(int[] cal) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    // writeIntArray sends the length and then the elements, or -1 for a null
                    // array.
                    _data.writeIntArray(cal);
                    boolean _status = this.mRemote.transact(TRANSACTION_writeTccPara, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().writeTccPara(cal);
                        return;
                    }

                    _reply.readException();
                    // readIntArray fills the existing array and throws a RuntimeException when the
                    // reply's length differs from cal.length. Because onTransact echoes the array
                    // it received, the two lengths match.
                    _reply.readIntArray(cal);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * cal is written before len, matching onTransact. The service's copy of cal is copied
             * back into the caller's array after a handled call.
             */
            @Override
            public void readTccPara(int[] cal, int len) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeIntArray(cal);
                    _data.writeInt(len);
                    boolean _status = this.mRemote.transact(TRANSACTION_readTccPara, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().readTccPara(cal, len);
                        return;
                    }

                    _reply.readException();
                    // Example: the caller passes an array of 6 zeros; whatever the service stores
                    // in the 6 slots of its copy ends up in the caller's array, since readIntArray
                    // copies in place and the lengths are equal.
                    _reply.readIntArray(cal);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * f is written as one int under code 25.
             */
            @Override
            public void setCreepMode(int f) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeInt(f);
                    boolean _status = this.mRemote.transact(TRANSACTION_setCreepMode, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setCreepMode(f);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * f is written before r, the order onTransact reads them.
             */
            @Override
            public void setCreepPara(int f, int r) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeInt(f);
                    _data.writeInt(r);
                    boolean _status = this.mRemote.transact(TRANSACTION_setCreepPara, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setCreepPara(f, r);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 27, with no arguments and no result.
             */
            @Override
            public void cancelGetData() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_cancelGetData, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().cancelGetData();
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * A null callback is sent as a null binder. On the fallback path the default receives
             * the callback object itself.
             */
            @Override
            public void setFirmwareVersionCallback(FirmwareVersionCallback callback) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeStrongBinder(callback != null ? callback.asBinder() : null);
                    boolean _status = this.mRemote.transact(TRANSACTION_setFirmwareVersionCallback, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setFirmwareVersionCallback(callback);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * antiItterState is written as one int under code 29.
             */
            @Override
            public void setAntiJitter(int antiItterState) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeInt(antiItterState);
                    boolean _status = this.mRemote.transact(TRANSACTION_setAntiJitter, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setAntiJitter(antiItterState);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Three ints are written in the order geoMode, capacity, inc, which is the order
             * onTransact reads them into setFilterGeo.
             */
            @Override
            public void setFilterGeo(int geoMode, int capacity, int inc) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeInt(geoMode);
                    _data.writeInt(capacity);
                    _data.writeInt(inc);
                    boolean _status = this.mRemote.transact(TRANSACTION_setFilterGeo, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setFilterGeo(geoMode, capacity, inc);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 31; the reply's array is read as a new array, or null.
             */
            @Override
            public int[] getCalPara() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int[] _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getCalPara, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.createIntArray();
                        return _result;
                    }

                    _result = getDefaultImpl().getCalPara();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * geoCode is written as one int; the boolean comes back encoded as an int.
             */
            @Override
            public boolean writeGeo(int geoCode) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeInt(geoCode);
                    boolean _status = this.mRemote.transact(TRANSACTION_writeGeo, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        // Any nonzero int counts as true; the service side writes 1 or 0.
                        _result = _reply.readInt() != 0;
                        return _result;
                    }

                    _result = getDefaultImpl().writeGeo(geoCode);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 33, no arguments; the int in the reply is decoded to a boolean.
             */
            @Override
            public boolean openPort() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_openPort, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                        return _result;
                    }

                    _result = getDefaultImpl().openPort();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 34, no arguments; decoded the same way as openPort.
             */
            @Override
            public boolean closePort() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_closePort, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                        return _result;
                    }

                    _result = getDefaultImpl().closePort();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * range is sent one way only; no array is read back after the call.
             */
            @Override
            public void setClearZeroRange(int[] range) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    // A null range is written as length -1, and the service side's createIntArray
                    // turns it back into null.
                    _data.writeIntArray(range);
                    boolean _status = this.mRemote.transact(TRANSACTION_setClearZeroRange, _data, _reply, 0);
                    if (!_status && getDefaultImpl() != null) {
                        getDefaultImpl().setClearZeroRange(range);
                        return;
                    }

                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

            }

            /**
             * Code 36; the reply's array is read as a new array, or null.
             */
            @Override
            public int[] getClearZeroRange() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int[] _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getClearZeroRange, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.createIntArray();
                        return _result;
                    }

                    _result = getDefaultImpl().getClearZeroRange();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 37; the int in the reply is decoded to a boolean.
             */
            @Override
            public boolean getGeoEnable() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getGeoEnable, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                        return _result;
                    }

                    _result = getDefaultImpl().getGeoEnable();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * geoLatitude is sent with writeFloat, so the service reads the same float value; the
             * boolean result comes back as an int.
             */
            @Override
            public boolean setGeo(float geoLatitude) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeFloat(geoLatitude);
                    boolean _status = this.mRemote.transact(TRANSACTION_setGeo, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                        return _result;
                    }

                    _result = getDefaultImpl().setGeo(geoLatitude);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 39; readFloat reads the float that onTransact wrote after the header.
             */
            @Override
            public float getGeo() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                float _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getGeo, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readFloat();
                        return _result;
                    }

                    _result = getDefaultImpl().getGeo();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * step is written as one int; the reply's int is decoded to a boolean.
             */
            @Override
            public boolean setZeroTrack(int step) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeInt(step);
                    boolean _status = this.mRemote.transact(TRANSACTION_setZeroTrack, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                        return _result;
                    }

                    _result = getDefaultImpl().setZeroTrack(step);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 41; a single int result.
             */
            @Override
            public int getZeroTrack() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getZeroTrack, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = getDefaultImpl().getZeroTrack();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 42; a single int result.
             */
            @Override
            public int getEventCounter() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getEventCounter, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = getDefaultImpl().getEventCounter();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 43; a single int result.
             */
            @Override
            public int getChecksum() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getChecksum, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = getDefaultImpl().getChecksum();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 44; the reply's array is read as a new array, or null.
             */
            @Override
            public int[] getCreepPara() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int[] _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getCreepPara, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.createIntArray();
                        return _result;
                    }

                    _result = getDefaultImpl().getCreepPara();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * price is written with writeString, so a null price reaches the service as null; the
             * result is decoded from an int.
             */
            @Override
            public boolean setUnitPrice(String price) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeString(price);
                    boolean _status = this.mRemote.transact(TRANSACTION_setUnitPrice, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                        return _result;
                    }

                    _result = getDefaultImpl().setUnitPrice(price);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * readString yields null when the service returned a null string.
             */
            @Override
            public String getUnitPrice() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                String _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getUnitPrice, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readString();
                        return _result;
                    }

                    _result = getDefaultImpl().getUnitPrice();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * unit is written as one int; the boolean result is decoded from an int.
             */
            @Override
            public boolean setUnit(int unit) throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                boolean _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    _data.writeInt(unit);
                    boolean _status = this.mRemote.transact(TRANSACTION_setUnit, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt() != 0;
                        return _result;
                    }

                    _result = getDefaultImpl().setUnit(unit);
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 48; a single int result.
             */
            @Override
            public int getUnit() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getUnit, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = getDefaultImpl().getUnit();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }

            /**
             * Code 49; a single int result read after the header, or taken from the fallback.
             */
            @Override
            public int getScaleType() throws RemoteException {
                Parcel _data = Parcel.obtain();
                Parcel _reply = Parcel.obtain();

                int _result;
                try {
                    _data.writeInterfaceToken("com.sunmi.electronicscaleservice.ScaleService");
                    boolean _status = this.mRemote.transact(TRANSACTION_getScaleType, _data, _reply, 0);
                    if (_status || getDefaultImpl() == null) {
                        _reply.readException();
                        _result = _reply.readInt();
                        return _result;
                    }

                    _result = getDefaultImpl().getScaleType();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }

                return _result;
            }
        }
    }

    /**
     * Inert implementation: every method does nothing and returns 0, 0.0F, false or null. It can
     * be registered with Stub.setDefaultImpl so that calls on codes the remote does not handle get
     * these empty values instead of going on to the reply.
     */
    class Default implements ScaleService {
        @Override
        public IBinder asBinder() {
            // With a null binder there is nothing to send, so a Default written where a binder is
            // expected goes out as a null binder.
            return null;
        }

        /**
         * The callback is ignored, so nothing is ever delivered to it through this implementation.
         */
        @Override
        public void getData(ScaleCallback callback) throws RemoteException {
        }

        @Override
        public void zero() throws RemoteException {
        }

        @Override
        public void tare() throws RemoteException {
        }

        @Override
        public void digitalTare(int value) throws RemoteException {
        }

        /**
         * Returns 0, so through the fallback a caller cannot tell this result from a service that
         * really returned 0.
         */
        @Override
        public int readSealState() throws RemoteException {
            return 0;
        }

        /**
         * Returns null, so callers that may reach this through the fallback must handle a null
         * array.
         */
        @Override
        public int[] readAcceleData() throws RemoteException {
            return null;
        }

        /**
         * Returns null, like readAcceleData here.
         */
        @Override
        public int[] readAcceleCalData() throws RemoteException {
            return null;
        }

        /**
         * Returns 0.
         */
        @Override
        public int getFirmwareVersion() throws RemoteException {
            return 0;
        }

        @Override
        public void restart() throws RemoteException {
        }

        @Override
        public void setMode(int mode) throws RemoteException {
        }

        @Override
        public void reqWeightOutPut() throws RemoteException {
        }

        @Override
        public void stopWeightOutput() throws RemoteException {
        }

        @Override
        public void setFilter(int type, int cap) throws RemoteException {
        }

        @Override
        public void enterCal() throws RemoteException {
        }

        /**
         * Returns 0.
         */
        @Override
        public int getCalStatus() throws RemoteException {
            return 0;
        }

        @Override
        public void clearCalStatus() throws RemoteException {
        }

        @Override
        public void readZero() throws RemoteException {
        }

        @Override
        public void readSpan() throws RemoteException {
        }

        @Override
        public void saveCal() throws RemoteException {
        }

        @Override
        public void abortCal() throws RemoteException {
        }

        @Override
        public void setTcMode(int mode) throws RemoteException {
        }

        /**
         * Returns 0.
         */
        @Override
        public int getAdTemp() throws RemoteException {
            return 0;
        }

        /**
         * Leaves cal untouched, so through the fallback the caller's array keeps the contents it
         * was passed with.
         */
        @Override
        public void writeTccPara(int[] cal) throws RemoteException {
        }

        /**
         * Leaves cal untouched and ignores len.
         */
        @Override
        public void readTccPara(int[] cal, int len) throws RemoteException {
        }

        @Override
        public void setCreepMode(int f) throws RemoteException {
        }

        @Override
        public void setCreepPara(int f, int r) throws RemoteException {
        }

        @Override
        public void cancelGetData() throws RemoteException {
        }

        /**
         * The callback is not kept, so nothing is ever delivered to it.
         */
        @Override
        public void setFirmwareVersionCallback(FirmwareVersionCallback callback) throws RemoteException {
        }

        @Override
        public void setAntiJitter(int antiItterState) throws RemoteException {
        }

        @Override
        public void setFilterGeo(int geoMode, int capacity, int inc) throws RemoteException {
        }

        /**
         * Returns null.
         */
        @Override
        public int[] getCalPara() throws RemoteException {
            return null;
        }

        /**
         * Returns false, the same value a service that rejected the call would send.
         */
        @Override
        public boolean writeGeo(int geoCode) throws RemoteException {
            return false;
        }

        /**
         * Returns false, which looks the same to a caller as a remote openPort that returned
         * false.
         */
        @Override
        public boolean openPort() throws RemoteException {
            return false;
        }

        /**
         * Returns false.
         */
        @Override
        public boolean closePort() throws RemoteException {
            return false;
        }

        @Override
        public void setClearZeroRange(int[] range) throws RemoteException {
        }

        /**
         * Returns null.
         */
        @Override
        public int[] getClearZeroRange() throws RemoteException {
            return null;
        }

        /**
         * Returns false.
         */
        @Override
        public boolean getGeoEnable() throws RemoteException {
            return false;
        }

        /**
         * Returns false, and geoLatitude is not stored.
         */
        @Override
        public boolean setGeo(float geoLatitude) throws RemoteException {
            return false;
        }

        /**
         * Returns 0.0F.
         */
        @Override
        public float getGeo() throws RemoteException {
            return 0.0F;
        }

        /**
         * Returns false, and step is not stored.
         */
        @Override
        public boolean setZeroTrack(int step) throws RemoteException {
            return false;
        }

        /**
         * Returns 0.
         */
        @Override
        public int getZeroTrack() throws RemoteException {
            return 0;
        }

        /**
         * Returns 0.
         */
        @Override
        public int getEventCounter() throws RemoteException {
            return 0;
        }

        /**
         * Returns 0.
         */
        @Override
        public int getChecksum() throws RemoteException {
            return 0;
        }

        /**
         * Returns null.
         */
        @Override
        public int[] getCreepPara() throws RemoteException {
            return null;
        }

        /**
         * Returns false, and price is not stored.
         */
        @Override
        public boolean setUnitPrice(String price) throws RemoteException {
            return false;
        }

        /**
         * Returns null rather than an empty string.
         */
        @Override
        public String getUnitPrice() throws RemoteException {
            return null;
        }

        /**
         * Returns false, and unit is not stored.
         */
        @Override
        public boolean setUnit(int unit) throws RemoteException {
            return false;
        }

        /**
         * Returns 0.
         */
        @Override
        public int getUnit() throws RemoteException {
            return 0;
        }

        /**
         * Returns 0.
         */
        @Override
        public int getScaleType() throws RemoteException {
            return 0;
        }
    }
}
