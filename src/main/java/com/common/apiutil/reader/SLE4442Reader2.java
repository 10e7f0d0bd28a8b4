/*
 * Wraps a memory card reader with a PSC behind one API, whose backend is fixed at construction.
 * When SystemUtil reports no service package, the constructor creates a local ICCardReader on slot
 * 0. Each operation with a direct branch then calls it and maps a return code of 0 to success.
 * Otherwise the constructor loads a reader class from the system service package, trying the newer
 * class name and then the legacy one, and stores the class and its instance in clazz and owner.
 * Operations then look up a method of the same name by reflection and invoke it on owner. Every
 * public method is synchronized on the instance, so calls from several threads run one at a time.
 */
package com.common.apiutil.reader;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.security.InvalidParameterException;

import com.common.apiutil.ErrorReporter;
import com.common.apiutil.ExceptionMatcher;
public class SLE4442Reader2 extends CardReader2 {
    /**
     * Chooses the backend once, and nothing later switches it: each method tests icCardReader !=
     * null to take the direct branch, so that field decides the mode for the object's lifetime.
     */
    public SLE4442Reader2(Context context) {
        SystemUtil.releaseReflectionLimit();
        if (!SystemUtil.isInstallServiceApk()) {
            this.icCardReader = new ICCardReader(context);
            // mSlot is the slot that every direct call below uses, so this reader always works on
            // slot 0.
            mSlot = 0;
            // Returning here skips the service lookup entirely, so in direct mode this constructor
            // never assigns clazz or owner.
            return;
        }
        Context serviceContext;
        try {
            // Only a service package that is part of the system image is loaded.
            if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                throw new PackageManager.NameNotFoundException("com.common.service");
            }
            // CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY let the
            // returned context's class loader load the service's own classes.
            serviceContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (NullPointerException e1) {
            ErrorReporter.report();
            return;
        }
        try {
            this.clazz = serviceContext.getClassLoader().loadClass("com.common.service.smartcard.SLE4442Reader2");
            Constructor serviceC = null;
            Constructor[] cons = this.clazz.getDeclaredConstructors();
            // The loop stops at the first declared constructor with exactly one generic parameter,
            // which matches newInstance(context) below. If none has one, serviceC is left at the
            // last constructor examined, and the mismatched call throws into the catch.
            for (int i = 0; i < cons.length; i++) {
                serviceC = cons[i];
                if (serviceC.getGenericParameterTypes().length == 1) {
                    break;
                }
            }
            // The caller's context, not serviceContext, is handed to the service constructor.
            this.owner = serviceC.newInstance(context);
        } catch (Exception e5) {
            // Fall back to the legacy class name inside the same service package.
            try {
                this.clazz = serviceContext.getClassLoader().loadClass("com.telpo.tps550.api.reader.SLE4442Reader2");
                Constructor serviceC2 = null;
                Constructor[] cons2 = this.clazz.getDeclaredConstructors();
                for (int i2 = 0; i2 < cons2.length; i2++) {
                    serviceC2 = cons2[i2];
                    if (serviceC2.getGenericParameterTypes().length == 1) {
                        break;
                    }
                }
                this.owner = serviceC2.newInstance(context);
            } catch (ClassNotFoundException e6) {
                e6.printStackTrace();
            } catch (IllegalAccessException e7) {
                e7.printStackTrace();
            } catch (InstantiationException e8) {
                e8.printStackTrace();
            } catch (InvocationTargetException e9) {
                e9.printStackTrace();
            } catch (NullPointerException e10) {
                ErrorReporter.report();
            }
        }
    }

    /**
     * Returns true only when the PSC update succeeds: on the direct path that means updatePsc
     * returning 0 for slot 0, and on the service path a true Boolean. A service-side
     * InvalidParameterException or NullPointerException reaches the caller through
     * translateInvocationError; other failures are logged and give false.
     */
    public synchronized boolean pscModify(byte[] data) throws InvalidParameterException, NullPointerException {
        if (this.icCardReader != null) {
            int ret2 = this.icCardReader.updatePsc(mSlot, data);
            if (ret2 == 0) {
                return true;
            }
            return false;
        }

        try {
            return ((Boolean) this.clazz.getMethod("pscModify", byte[].class).invoke(this.owner, data)).booleanValue();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            translateInvocationError(e2);
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        } catch (NullPointerException e4) {
            // Reached when clazz or owner was never resolved, among other null cases; it is logged
            // as a NoClassObjectsException and the method returns false.
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * If ExceptionMatcher.matches reports the named type, a new exception of that type is thrown
     * with no message or cause. Anything else is only logged as a CommonException, and the caller
     * goes on to return its failure value.
     */
    private void translateInvocationError(InvocationTargetException exception) throws InvalidParameterException, NullPointerException {
        if (ExceptionMatcher.matches(exception, "InvalidParameterException")) {
            throw new InvalidParameterException();
        } else if (ExceptionMatcher.matches(exception, "NullPointerException")) {
            throw new NullPointerException();
        } else {
            new CommonException().printStackTrace();
        }
    }

    /**
     * Same flow as pscModify, but checks the supplied PSC through verifyPsc; only a return code of
     * 0 counts as verified.
     */
    public synchronized boolean pscVerify(byte[] data) throws InvalidParameterException, NullPointerException {
        if (this.icCardReader != null) {
            int ret2 = this.icCardReader.verifyPsc(mSlot, data);
            if (ret2 == 0) {
                return true;
            }
            return false;
        }

        try {
            return ((Boolean) this.clazz.getMethod("pscVerify", byte[].class).invoke(this.owner, data)).booleanValue();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            translateInvocationError(e2);
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        } catch (NullPointerException e4) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Reads lenght bytes starting at offset into a fresh buffer. For example, readMainMemory(32,
     * 4) allocates 4-byte data and d arrays and returns data if readmMinMemory returns 0,
     * otherwise null. A negative lenght throws NegativeArraySizeException before the reader is
     * called.
     */
    public synchronized byte[] readMainMemory(int offset, int lenght) {
        if (this.icCardReader != null) {
            byte[] data = new byte[lenght];
            int[] d = new int[lenght];
            int ret = this.icCardReader.readmMinMemory(mSlot, offset, lenght, data, d);
            if (ret == 0) {
                return data;
            }
            return null;
        }

        try {
            return (byte[]) this.clazz.getMethod("readMainMemory", Integer.TYPE, Integer.TYPE).invoke(this.owner, Integer.valueOf(offset), Integer.valueOf(lenght));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            // Service errors are only logged here, not translated, so callers get null both for a
            // failed read and for a service exception.
            e2.printStackTrace();
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        } catch (NullPointerException e4) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * Has no direct branch and relies on clazz and owner from the service path. If they are unset,
     * the resulting NullPointerException is logged as a NoClassObjectsException and null is
     * returned.
     */
    public synchronized byte[] readProtectionMemory() {
        try {
            return (byte[]) this.clazz.getMethod("readProtectionMemory", new Class[0]).invoke(this.owner, new Object[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        } catch (NullPointerException e4) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    /**
     * Writes all of data starting at offset; the direct path passes data.length as the count, so a
     * null data throws NullPointerException before any write. Returns true only for return code 0
     * or a true Boolean from the service.
     */
    public synchronized boolean updateMainMemory(int offset, byte[] data) throws InvalidParameterException, NullPointerException {
        if (this.icCardReader != null) {
            int ret = this.icCardReader.writeMainMemory(mSlot, offset, data, data.length);
            if (ret == 0) {
                return true;
            }
            return false;
        }

        try {
            return ((Boolean) this.clazz.getMethod("updateMainMemory", Integer.TYPE, byte[].class).invoke(this.owner, Integer.valueOf(offset), data)).booleanValue();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            translateInvocationError(e2);
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        } catch (NullPointerException e4) {
            new NoClassObjectsException().printStackTrace();
        }
        return false;
    }

    /**
     * Like readProtectionMemory, this is reflective only and yields null when the service call
     * cannot be made or fails.
     */
    public synchronized byte[] getUserCode() {
        try {
            return (byte[]) this.clazz.getMethod("getUserCode", new Class[0]).invoke(this.owner, new Object[0]);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        } catch (NullPointerException e4) {
            new NoClassObjectsException().printStackTrace();
        }
        return null;
    }

    @Override
    public synchronized boolean open() {
        // In direct mode this passes 2 and mSlot to icCardReader.open and maps a CommonException
        // to false; otherwise it defers to CardReader2.open for the service path.
        if (this.icCardReader != null) {
            try {
                this.icCardReader.open(2, mSlot);
                return true;
            } catch (CommonException e) {
                e.printStackTrace();
                return false;
            }
        }

        return super.open();
    }
}
