/*
 * Gives access to a card slot and PSAM slots through one class, whose backend is chosen when it is
 * built. When SystemUtil reports no service package, a local ICCardReader is created and mSlot
 * records the slot. The constructors still go on to look up the system service package; if it is
 * found, they load a reader class (newer name first, legacy name second) and build owner with the
 * constructor whose parameter count matches the arguments. Each operation checks icCardReader
 * first and otherwise invokes the same-named method on owner by reflection, returning -1 or null
 * when anything fails. Only the two transmit methods turn service-side InvalidParameterException
 * and NullPointerException into exceptions for the caller.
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
public class SmartCardReader extends CardReader {
    public static final int PROTOCOL_NA = 2;
    public static final int PROTOCOL_T0 = 0;
    public static final int PROTOCOL_T1 = 1;
    /**
     * Slot numbers, usable as the slot argument of the two- and three-argument constructors and of
     * set_clk and set_pps; the one-argument constructor uses the value of SLOT_ICC.
     */
    public static final int SLOT_ICC = 0;
    public static final int SLOT_PSAM1 = 1;
    public static final int SLOT_PSAM2 = 2;
    public static final int SLOT_PSAM3 = 3;
    public static final int SLOT_PSAM4 = 4;
    public static final int SLOT_PSAM5 = 5;
    public static final int SLOT_PSAM6 = 6;
    public static final int SLOT_PSAM7 = 7;
    public static final int SLOT_PSAM8 = 8;

    @Deprecated
    public SmartCardReader(Context context) {
        SystemUtil.releaseReflectionLimit();
        if (!SystemUtil.isInstallServiceApk()) {
            this.icCardReader = new ICCardReader(context);
            mSlot = 0;
        }
        Context serviceContext;
        try {
            // Only a service package that is part of the system image is loaded.
            if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                throw new PackageManager.NameNotFoundException("com.common.service");
            }
            // With CONTEXT_INCLUDE_CODE and CONTEXT_IGNORE_SECURITY the service classes
            // can be loaded through this context.
            serviceContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (NullPointerException e1) {
            ErrorReporter.report();
            return;
        }
        try {
            // The class comes from serviceContext's class loader, so its code is the service
            // package's; the current class name is tried first.
            this.clazz = serviceContext.getClassLoader().loadClass("com.common.service.smartcard.SmartCardReader");
            Constructor serviceC = null;
            Constructor[] cons = this.clazz.getDeclaredConstructors();
            for (int i = 0; i < cons.length; i++) {
                serviceC = cons[i];
                // The service constructor is picked by having one parameter, matching
                // newInstance(context) below; the caller's context, not serviceContext, is what
                // gets passed.
                if (serviceC.getGenericParameterTypes().length == 1) {
                    break;
                }
            }
            this.owner = serviceC.newInstance(context);
        } catch (Exception e5) {
            // Fall back to the legacy class name inside the same service package.
            try {
                this.clazz = serviceContext.getClassLoader().loadClass("com.telpo.tps550.api.reader.SmartCardReader");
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

    @Deprecated
    public SmartCardReader(Context context, int slot, int voltage) {
        SystemUtil.releaseReflectionLimit();
        if (!SystemUtil.isInstallServiceApk()) {
            this.icCardReader = new ICCardReader(context);
            mSlot = slot;
        }
        Context serviceContext;
        try {
            // Only a service package that is part of the system image is loaded.
            if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                throw new PackageManager.NameNotFoundException("com.common.service");
            }
            serviceContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            this.clazz = serviceContext.getClassLoader().loadClass("com.common.service.smartcard.SmartCardReader");
            Constructor serviceC = null;
            Constructor[] cons = this.clazz.getDeclaredConstructors();
            for (int i = 0; i < cons.length; i++) {
                serviceC = cons[i];
                // Three parameters match the context, slot and voltage handed to newInstance; the
                // ints are boxed because newInstance takes Object arguments.
                if (serviceC.getGenericParameterTypes().length == 3) {
                    break;
                }
            }
            this.owner = serviceC.newInstance(context, Integer.valueOf(slot), Integer.valueOf(voltage));
        } catch (Exception e4) {
            // Fall back to the legacy class name inside the same service package.
            try {
                this.clazz = serviceContext.getClassLoader().loadClass("com.telpo.tps550.api.reader.SmartCardReader");
                Constructor serviceC2 = null;
                Constructor[] cons2 = this.clazz.getDeclaredConstructors();
                for (int i2 = 0; i2 < cons2.length; i2++) {
                    serviceC2 = cons2[i2];
                    if (serviceC2.getGenericParameterTypes().length == 3) {
                        break;
                    }
                }
                this.owner = serviceC2.newInstance(context, Integer.valueOf(slot), Integer.valueOf(voltage));
            } catch (ClassNotFoundException e5) {
                e5.printStackTrace();
            } catch (IllegalAccessException e6) {
                e6.printStackTrace();
            } catch (InstantiationException e7) {
                e7.printStackTrace();
            } catch (InvocationTargetException e8) {
                e8.printStackTrace();
            }
        }
    }

    /**
     * slot becomes mSlot, the slot that getProtocol() and both transmit methods use on the direct
     * path, and it is also passed to the service constructor.
     */
    public SmartCardReader(Context context, int slot) {
        SystemUtil.releaseReflectionLimit();
        if (!SystemUtil.isInstallServiceApk()) {
            this.icCardReader = new ICCardReader(context);
            mSlot = slot;
        }
        Context serviceContext;
        try {
            // Only a service package that is part of the system image is loaded.
            if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                throw new PackageManager.NameNotFoundException("com.common.service");
            }
            serviceContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        }
        try {
            this.clazz = serviceContext.getClassLoader().loadClass("com.common.service.smartcard.SmartCardReader");
            Constructor serviceC = null;
            Constructor[] cons = this.clazz.getDeclaredConstructors();
            for (int i = 0; i < cons.length; i++) {
                serviceC = cons[i];
                // Two parameters match newInstance(context, slot) below.
                if (serviceC.getGenericParameterTypes().length == 2) {
                    break;
                }
            }
            this.owner = serviceC.newInstance(context, Integer.valueOf(slot));
        } catch (Exception e5) {
            // Fall back to the legacy class name inside the same service package.
            try {
                this.clazz = serviceContext.getClassLoader().loadClass("com.telpo.tps550.api.reader.SmartCardReader");
                Constructor serviceC2 = null;
                Constructor[] cons2 = this.clazz.getDeclaredConstructors();
                for (int i2 = 0; i2 < cons2.length; i2++) {
                    serviceC2 = cons2[i2];
                    if (serviceC2.getGenericParameterTypes().length == 2) {
                        break;
                    }
                }
                this.owner = serviceC2.newInstance(context, Integer.valueOf(slot));
            } catch (ClassNotFoundException e6) {
                e6.printStackTrace();
            } catch (IllegalAccessException e7) {
                e7.printStackTrace();
            } catch (InstantiationException e8) {
                e8.printStackTrace();
            } catch (InvocationTargetException e9) {
                e9.printStackTrace();
            }
        }
    }

    @Deprecated
    public synchronized int getProtocol(int slot) {
        try {
            return ((Integer) this.clazz.getMethod("getProtocol", Integer.TYPE).invoke(this.owner, Integer.valueOf(slot))).intValue();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        } catch (NullPointerException e4) {
            new NoClassObjectsException().printStackTrace();
        }
        return -1;
    }

    /**
     * On the direct path this queries the protocol for mSlot; a CommonException is logged and
     * falls through to the shared -1 at the end, which also covers every reflective failure.
     */
    public synchronized int getProtocol() {
        if (this.icCardReader != null) {
            try {
                return this.icCardReader.getProtocol(mSlot);
            } catch (CommonException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return ((Integer) this.clazz.getMethod("getProtocol", new Class[0]).invoke(this.owner, new Object[0])).intValue();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                e3.printStackTrace();
            } catch (NoSuchMethodException e4) {
                e4.printStackTrace();
            } catch (NullPointerException e5) {
                new NoClassObjectsException().printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Takes its own slot instead of mSlot. The direct call's result is returned as is, with no
     * exception handling around it, while reflective failures give -1.
     */
    public synchronized int set_clk(int slot, int clk) {
        if (this.icCardReader != null) {
            return this.icCardReader.set_clk(slot, clk);
        }
        try {
            return ((Integer) this.clazz.getMethod("set_clk", Integer.TYPE, Integer.TYPE).invoke(this.owner, Integer.valueOf(slot), Integer.valueOf(clk))).intValue();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        } catch (NullPointerException e4) {
            new NoClassObjectsException().printStackTrace();
        }
        return -1;
    }

    /**
     * Carries no slot: mode and vcc go unchanged to whichever backend is active. A CommonException
     * from the direct call is logged and yields -1.
     */
    public synchronized int set_mode(int mode, int vcc) {
        if (this.icCardReader != null) {
            try {
                return this.icCardReader.set_mode(mode, vcc);
            } catch (CommonException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return ((Integer) this.clazz.getMethod("set_mode", Integer.TYPE, Integer.TYPE).invoke(this.owner, Integer.valueOf(mode), Integer.valueOf(vcc))).intValue();
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                e3.printStackTrace();
            } catch (NoSuchMethodException e4) {
                e4.printStackTrace();
            } catch (NullPointerException e5) {
                new NoClassObjectsException().printStackTrace();
            }
        }
        return -1;
    }

    /**
     * Same shape as set_clk: uses the explicit slot rather than mSlot and returns the direct
     * result unchanged, or -1 when reflection fails.
     */
    public synchronized int set_pps(int slot, int pps) {
        if (this.icCardReader != null) {
            return this.icCardReader.set_pps(slot, pps);
        }
        try {
            return ((Integer) this.clazz.getMethod("set_pps", Integer.TYPE, Integer.TYPE).invoke(this.owner, Integer.valueOf(slot), Integer.valueOf(pps))).intValue();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e2) {
            e2.printStackTrace();
        } catch (NoSuchMethodException e3) {
            e3.printStackTrace();
        } catch (NullPointerException e4) {
            new NoClassObjectsException().printStackTrace();
        }
        return -1;
    }

    /**
     * Passes send to the active backend's transmit for slot mSlot and returns its reply bytes. On
     * the direct path send.length is read first, so a null send throws NullPointerException to the
     * caller, and a CommonException is logged and gives null.
     */
    public synchronized byte[] transmit(byte[] send) throws NullPointerException {
        if (this.icCardReader != null) {
            try {
                return this.icCardReader.transmit(mSlot, send, send.length);
            } catch (CommonException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return (byte[]) this.clazz.getMethod("transmit", byte[].class).invoke(this.owner, send);
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                // Rethrows a matching service-side InvalidParameterException or
                // NullPointerException to the caller; otherwise the method falls through and
                // returns null.
                translateInvocationError(e3);
            } catch (NoSuchMethodException e4) {
                e4.printStackTrace();
            } catch (NullPointerException e5) {
                new NoClassObjectsException().printStackTrace();
            }
        }
        return null;
    }

    /**
     * If ExceptionMatcher.matches reports InvalidParameterException or NullPointerException, a new
     * exception of that type is thrown without message or cause. Anything else is logged as a
     * CommonException, and the calling transmit returns null.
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

    @Deprecated
    public synchronized byte[] transmit(byte[] send, int timeoutMillis) throws NullPointerException {
        if (this.icCardReader != null) {
            try {
                return this.icCardReader.transmit(mSlot, send, send.length);
            } catch (CommonException e) {
                e.printStackTrace();
            }
        } else {
            try {
                return (byte[]) this.clazz.getMethod("transmit", byte[].class, Integer.TYPE).invoke(this.owner, send, Integer.valueOf(timeoutMillis));
            } catch (IllegalAccessException e2) {
                e2.printStackTrace();
            } catch (InvocationTargetException e3) {
                translateInvocationError(e3);
            } catch (NoSuchMethodException e4) {
                e4.printStackTrace();
            } catch (NullPointerException e5) {
                new NoClassObjectsException().printStackTrace();
            }
        }
        return null;
    }
}
