/*
 * Forwards card operations to a helper class that lives in a separate system package. The
 * constructor loads that package's code, builds one object of the helper class and keeps the
 * class, its package context and the object in static fields that the methods read. Each method
 * looks up a public method on that class with the same name and parameter types, invokes it and
 * casts the result. Failures are printed and become default results (null, false or -1), except
 * that most M1 calls rethrow parameter and wallet errors as local checked exceptions. appContext
 * must be set through getInstance(Context) before the first construction, and the static helpers
 * only work after an instance has loaded the service.
 */
package com.common.apiutil.nfc;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.nfc.exception.NotInitWalletException;
import com.common.apiutil.nfc.exception.ReadWalletMoneyWrongException;
import com.common.apiutil.nfc.exception.WrongParamException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.common.apiutil.ErrorReporter;
import com.common.apiutil.ExceptionMatcher;
/**
 * Every instance method forwards to the one shared serviceObject, so an instance carries no state
 * of its own; each constructor run overwrites the statics.
 */
@Deprecated
public class NfcUtil {

    /**
     * Names of the public methods looked up on the loaded class. They are matched exactly at run
     * time, so a typo or rename here only shows up as a printed NoSuchMethodException and a
     * default result.
     */
    private class Apis {
        public static final String mAPI_NFC_UTIL_M1_AUTHENTICATE = "M1_AUTHENTICATE";
        public static final String mAPI_NFC_UTIL_M1_CLOSE_CARD = "M1_CLOSE_CARD";
        public static final String mAPI_NFC_UTIL_M1_READ_BLOCK = "M1_READ_BLOCK";
        public static final String mAPI_NFC_UTIL_M1_READ_WALLET = "M1_READ_WALLET";
        public static final String mAPI_NFC_UTIL_M1_WRITE_BLOCK = "M1_WRITE_BLOCK";
        public static final String mAPI_NFC_UTIL_M1_WRITE_WALLET = "M1_WRITE_WALLET";
        public static final String mAPI_NFC_UTIL_checkVersion = "checkVersion";
        public static final String mAPI_NFC_UTIL_destroySerial = "destroySerial";
        public static final String mAPI_NFC_UTIL_initSerial = "initSerial";
        public static final String mAPI_NFC_UTIL_merge = "merge";
        public static final String mAPI_NFC_UTIL_toBytes = "toBytes";
        public static final String mAPI_NFC_UTIL_toHexString = "toHexString";
        public static final String mAPI_NFC_UTIL_selectCard = "selectCard";
        public static final String mAPI_NFC_UTIL_selectCardSuperSim = "selectCardSuperSim";
        public static final String mAPI_NFC_UTIL_selectCardUID = "selectCardUID";
        public static final String mAPI_NFC_UTIL_sendAPDU = "sendAPDU";
        public static final String mAPI_NFC_UTIL_M1_RESTORE = "M1_RESTORE";
        public static final String mAPI_NFC_UTIL_M1_TRANSFER = "M1_TRANSFER";
        public static final String mAPI_NFC_UTIL_M1_INIT_WALLET = "M1_INIT_WALLET";
        public static final String mAPI_NFC_UTIL_setLogShow = "setLogShow";
    }

    /**
     * Caller's context, written by getInstance and read by the constructor; if it is null when the
     * constructor runs, construction ends in the NullPointerException branch.
     */
    public static Context appContext;
    /**
     * The loaded class, its package context and the object built from it stay null if construction
     * fails, and calls through a null serviceClass then end in their NullPointerException branch.
     */
    public static Class<?> serviceClass;
    public static Context serviceContext;
    public static Object serviceObject;
    public static NfcUtil instance;

    public NfcUtil() {
        SystemUtil.releaseReflectionLimit();
        try {
            // Only a service package that is part of the system image is loaded.
            if ((appContext.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Throwing NameNotFoundException reuses the catch below, so a package that is not
                // a system app is handled like a missing one and the statics stay null.
                throw new PackageManager.NameNotFoundException("com.common.service");
            }
            // CONTEXT_INCLUDE_CODE gives this context a class loader for the package's own
            // classes, which the next line needs; CONTEXT_IGNORE_SECURITY lets that code be loaded
            // into this process although it belongs to another package.
            serviceContext = appContext.createPackageContext("com.common.service",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            serviceClass = serviceContext.getClassLoader().loadClass("com.telpo.nfc.NfcUtil");
            // Class.newInstance needs an accessible no-argument constructor on the loaded class.
            serviceObject = serviceClass.newInstance();
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Reached when appContext is null, for example when the class is constructed without
            // getInstance(Context) first; nothing is rethrown, so the object exists with null
            // statics.
            ErrorReporter.report();
        }
    }

    /** Holder */
    public static class SingletonHolder {
        /**
         * Built once, when SingletonHolder is first initialized, using whatever appContext holds
         * at that moment.
         */
        public static final NfcUtil instance = new NfcUtil();

        public static NfcUtil getInstance() {
            return instance;
        }
    }

    /**
     * Synchronized on the class so the context write and the first holder initialization happen
     * together; later calls overwrite appContext but never rebuild the proxy, so a different
     * context has no effect on the loaded service.
     */
    public static final synchronized NfcUtil getInstance(Context context) {
        appContext = context;
        return SingletonHolder.getInstance();
    }

    /**
     * The static helpers lock on NfcUtil.class, a different monitor from the instance methods, so
     * they can run alongside an M1 call on the same service object.
     */
    public synchronized static byte[] merge(byte[] buff, byte[] addBuff) {
        byte[] result = null;
        try {
            // Both arrays go to the service unchanged; any failure leaves result null.
            result = (byte[]) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_merge, byte[].class, byte[].class).invoke(serviceObject, buff, addBuff);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    public synchronized static void setLogShow(boolean isShow) {
        try {
            // boolean.class must match the service's parameter type exactly; a method declared
            // with Boolean would not be found and the call would only print NoSuchMethodException.
            serviceClass.getMethod(Apis.mAPI_NFC_UTIL_setLogShow, boolean.class).invoke(serviceObject, isShow);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    public synchronized static byte[] toBytes(String src) {
        byte[] result = null;
        try {
            // Returns null on any failure, so callers must check before using the array.
            result = (byte[]) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_toBytes, String.class).invoke(serviceObject, src);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    public synchronized static String toHexString(byte[] data) {
        String result = null;
        try {
            // A null return means the lookup or the service call failed.
            result = (String) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_toHexString, byte[].class).invoke(serviceObject, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    public synchronized boolean M1_AUTHENTICATE(int blockNo, int keyType, byte[] sectorPwd) throws WrongParamException {
        boolean result = false;
        try {
            // A null Boolean from the service fails when unboxed, and the NullPointerException
            // branch then leaves result false.
            result = (Boolean) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_M1_AUTHENTICATE, int.class, int.class, byte[].class).invoke(serviceObject, blockNo, keyType, sectorPwd);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Only a service exception whose toString contains WrongParamException is rethrown;
            // toString is the class name plus message, so a class named x.WrongParamException
            // matches. It becomes a new local exception without the service's message, and any
            // other service failure is dropped unprinted, returning false.
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new WrongParamException();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    /**
     * Unlike the other M1 calls it declares no exceptions; every service failure is printed and
     * false is returned.
     */
    public synchronized boolean M1_CLOSE_CARD() {
        boolean b = false;
        try {
            b = (Boolean) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_M1_CLOSE_CARD).invoke(serviceObject);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return b;
    }

    public synchronized boolean M1_INIT_WALLET(int addr, int maxMoney) throws WrongParamException {
        boolean result = false;
        try {
            // addr and maxMoney are forwarded as given; this class does not check their ranges.
            result = (Boolean) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_M1_INIT_WALLET, int.class, int.class).invoke(serviceObject, addr, maxMoney);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new WrongParamException();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    public synchronized byte[] M1_READ_BLOCK(int blockNo) throws WrongParamException {
        byte[] result = null;
        try {
            // Returns null when the read fails or the service rejects blockNo without a
            // WrongParamException.
            result = (byte[]) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_M1_READ_BLOCK, int.class).invoke(serviceObject, blockNo);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new WrongParamException();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    /**
     * Returns a boxed Long so that null can stand for failure.
     */
    public synchronized Long M1_READ_WALLET(int blockNo) throws WrongParamException, ReadWalletMoneyWrongException, NotInitWalletException {
        Long result = null;
        try {
            result = (Long) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_M1_READ_WALLET, int.class).invoke(serviceObject, blockNo);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            // Service errors are classified by checkTargetException, which may throw one of the
            // three declared exceptions or print and return, leaving result null.
            checkTargetException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    public synchronized boolean M1_RESTORE(int blockNo) throws WrongParamException {
        boolean result = false;
        try {
            // Same error mapping as M1_AUTHENTICATE: only WrongParamException is rethrown and
            // other service failures give false.
            result = (Boolean) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_M1_RESTORE, int.class).invoke(serviceObject, blockNo);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new WrongParamException();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    public synchronized boolean M1_TRANSFER(int blockNo) throws WrongParamException {
        boolean result = false;
        try {
            // Same error mapping as M1_RESTORE, with false on any unmapped failure.
            result = (Boolean) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_M1_TRANSFER, int.class).invoke(serviceObject, blockNo);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new WrongParamException();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    public synchronized boolean M1_WRITE_BLOCK(int blockNo, byte[] value) throws WrongParamException {
        boolean result = false;
        try {
            // value goes to the service unchanged; its length is not checked here.
            result = (Boolean) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_M1_WRITE_BLOCK, int.class, byte[].class).invoke(serviceObject, blockNo, value);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new WrongParamException();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    public synchronized boolean M1_WRITE_WALLET(int blockNo, int value, int maxMoney) throws WrongParamException {
        boolean result = false;
        try {
            // The three ints are forwarded in the order blockNo, value, maxMoney, which must match
            // the service signature.
            result = (Boolean) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_M1_WRITE_WALLET, int.class, int.class, int.class).invoke(serviceObject, blockNo, value, maxMoney);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            if (e.getTargetException().toString().contains("WrongParamException")) {
                throw new WrongParamException();
            }
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    /**
     * Tests the names in order and throws for the first match, so an exception matching both
     * WrongParamException and a later name is reported as WrongParamException. With no match it
     * only prints a new CommonException and returns normally, so the caller returns its default.
     */
    public final void checkTargetException(InvocationTargetException e) throws WrongParamException, NotInitWalletException, ReadWalletMoneyWrongException {
        if (ExceptionMatcher.matches(e, "WrongParamException")) {
            throw new WrongParamException();
        } else if (ExceptionMatcher.matches(e, "ReadWalletMoneyWrongException")) {
            throw new ReadWalletMoneyWrongException();
        } else if (ExceptionMatcher.matches(e, "NotInitWalletException")) {
            throw new NotInitWalletException();
        } else {
            new CommonException().printStackTrace();
        }
    }

    public synchronized int checkVersion() {
        // -1 is the failure value.
        int result = -1;
        try {
            // The (int) cast unboxes an Integer result, so a null return goes to the
            // NullPointerException branch and still yields -1.
            result = (int) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_checkVersion).invoke(serviceObject);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    public synchronized void destroySerial() {
        try {
            // Failures are only printed, so the caller cannot tell whether the service released
            // anything.
            serviceClass.getMethod(Apis.mAPI_NFC_UTIL_destroySerial).invoke(serviceObject);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    public synchronized void initSerial() {
        try {
            // No-argument overload; the (String, int) overload below looks up a different service
            // signature.
            serviceClass.getMethod(Apis.mAPI_NFC_UTIL_initSerial).invoke(serviceObject);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }

    /**
     * The service returns an object of its own class, loaded by the package class loader, which
     * cannot be cast to the local SelectCardReturn, so both fields are copied across by calling
     * its getters reflectively.
     */
    public synchronized SelectCardReturn selectCard() {
        SelectCardReturn s = null;
        try {
            s = new SelectCardReturn();
            Method m = serviceClass.getMethod(Apis.mAPI_NFC_UTIL_selectCard);
            m.setAccessible(true);
            Object selectCardReturn = m.invoke(serviceObject);
            // The service's result class has to come from the package class loader, because the
            // app's own loader cannot see the package's classes.
            Class<?> c = serviceContext.getClassLoader().loadClass("com.telpo.nfc.SelectCardReturn");
            Method getCardType = c.getMethod("getCardType");
            Method getCardNum = c.getMethod("getCardNum");
            getCardNum.setAccessible(true);
            // String.valueOf turns a null card type into the text null, so cardType is never a
            // null reference on success.
            s.setCardType(String.valueOf(getCardType.invoke(selectCardReturn)));
            s.setCardNum((byte[]) getCardNum.invoke(selectCardReturn));
            return s;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            // Catches anything else, such as a ClassCastException from the byte[] cast, so every
            // failure ends in a null result.
            e.printStackTrace();
        }
        // Reached only after a caught failure; the partly filled s is discarded.
        return null;
    }

    public synchronized byte[] selectCardSuperSim() {
        byte[] result = null;
        try {
            // Returns the service's bytes unchanged, or null on failure.
            result = (byte[]) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_selectCardSuperSim).invoke(serviceObject);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return result;
    }

    /**
     * Same copying as selectCard but from the service's selectCardUID. There is no catch-all, so a
     * runtime exception other than NullPointerException, such as a ClassCastException from the
     * byte[] cast, reaches the caller.
     */
    public synchronized SelectCardReturn selectCardUID() {
        SelectCardReturn s = null;
        try {
            s = new SelectCardReturn();
            Method m = serviceClass.getMethod(Apis.mAPI_NFC_UTIL_selectCardUID);
            m.setAccessible(true);
            Object selectCardReturn = m.invoke(serviceObject);
            Class<?> c = serviceContext.getClassLoader().loadClass("com.telpo.nfc.SelectCardReturn");
            Method getCardType = c.getMethod("getCardType");
            Method getCardNum = c.getMethod("getCardNum");
            getCardNum.setAccessible(true);
            s.setCardType(String.valueOf(getCardType.invoke(selectCardReturn)));
            s.setCardNum((byte[]) getCardNum.invoke(selectCardReturn));
            return s;
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
        return null;
    }

    public synchronized byte[] sendAPDU(byte[] data, int size) {
        byte[] ret = null;
        try {
            // data and size are passed as given; this class does not compare size with
            // data.length. A null reply means the call failed.
            ret = (byte[]) serviceClass.getMethod(Apis.mAPI_NFC_UTIL_sendAPDU, byte[].class, int.class).invoke(serviceObject, data, size);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return ret;
    }

    public synchronized void initSerial(String port, int baudrate) {
        try {
            // port and baudrate go to the service's (String, int) initSerial; failures are only
            // printed.
            serviceClass.getMethod(Apis.mAPI_NFC_UTIL_initSerial, String.class, int.class).invoke(serviceObject, port, baudrate);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
    }
}
