/*
 * Wraps a reader implementation that lives in the com.common.service package. A constructor first
 * checks that this package is platform-signed or a system app. It then loads the package's
 * HardReader class through a package context and creates one instance of it. Every other method
 * looks up a method of the same name by reflection and invokes it on that instance. The context,
 * class and instance are static, so the newest successful construction replaces them for every
 * wrapper, and the static powerOn and powerOff work only after some constructor has succeeded.
 * Failures are mostly printed, and calls made while the static fields are still null go to
 * ErrorReporter.report().
 */
package com.common.apiutil.decode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.common.apiutil.CommonException;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IDecodeReaderListener;
import com.common.callback.IDecodeReaderListenerHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Proxy;

import com.common.apiutil.ErrorReporter;
public class HardReader {
    /**
     * Package context of com.common.service; setHardReaderListener reuses its class loader to load
     * the listener interface.
     */
    public static Context packageContext;
    public static Class<?> readerClass;
    public static Object readerInstance;

    /**
     * Creates the remote reader through its one-parameter constructor so that inMsgHandler is
     * handed to it. If the trust check fails, nothing is assigned and the static fields keep
     * whatever an earlier construction stored.
     */
    public HardReader(Context context, Handler inMsgHandler) {
        Constructor<?>[] constructor;
        SystemUtil.releaseReflectionLimit();
        try {
            // Without CONTEXT_INCLUDE_CODE the
            // class loader could not load the reader class.
            if(!isTrustedService(context)) {
                return;
            }
            // CONTEXT_IGNORE_SECURITY lets another package's code load into this process, and this
            // line is reached only after isTrustedService has accepted that package.
            HardReader.packageContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            HardReader.readerClass = HardReader.packageContext.getClassLoader().loadClass("com.telpo.tps550.api.hardreader.HardReader");
            constructor = HardReader.readerClass.getDeclaredConstructors();
            // If no constructor has exactly one parameter, the loop ends with maxcon on the last
            // declared one. With an empty array maxcon stays null, newInstance throws
            // NullPointerException, and that goes to ErrorReporter.report().
            int i = 0;
            Constructor<?> maxcon = null;

            // Pick the constructor that takes a single argument (the handler)
            while(true) {
                if(i >= constructor.length) {
                    break;
                }

                maxcon = constructor[i];
                if(maxcon.getGenericParameterTypes().length == 1) {
                    break;
                }
                ++i;
            }
            // Example: with declared constructors () and (Handler), the loop stops at i = 1 and
            // the handler is passed as the only argument.
            HardReader.readerInstance = maxcon.newInstance(inMsgHandler);
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(InstantiationException e) {
            e.printStackTrace();
        } catch(NullPointerException e) {
            ErrorReporter.report();
        } catch(InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the remote class's no-argument constructor through Class.newInstance, so no handler is
     * connected to the reader.
     */
    public HardReader(Context context) {
        SystemUtil.releaseReflectionLimit();
        try {
            if(!isTrustedService(context)) {
                return;
            }
            HardReader.packageContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            HardReader.readerClass = HardReader.packageContext.getClassLoader().loadClass("com.telpo.tps550.api.hardreader.HardReader");
            HardReader.readerInstance = HardReader.readerClass.newInstance();
        } catch(PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(InstantiationException e) {
            e.printStackTrace();
        } catch(NullPointerException e) {
            ErrorReporter.report();
        }
    }

    /**
     * Accepts the package when its signature matches the platform package android, or else when it
     * is installed with FLAG_SYSTEM. If it is not installed, getApplicationInfo throws
     * NameNotFoundException and the result is false.
     */
    private static boolean isTrustedService(Context context) {
        PackageManager pm = context.getPackageManager();
        try {
            if(pm.checkSignatures("android", "com.common.service") == PackageManager.SIGNATURE_MATCH) {
                return true;
            }
            ApplicationInfo info = pm.getApplicationInfo("com.common.service", 0);
            return (info.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch(PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Reflection errors are only printed, but an exception thrown by the remote close itself
     * surfaces as CommonException.
     */
    public void close() throws com.common.apiutil.CommonException {
        try {
            HardReader.readerClass.getMethod("close", new Class[0]).invoke(HardReader.readerInstance);
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e1) {
            throw new CommonException();
        } catch(NullPointerException e) {
            ErrorReporter.report();
        }
    }

    /**
     * Fills serialdata through the remote get and returns its int result. A return of -1 means
     * some failure here, including a null result, whose intValue() throws NullPointerException.
     */
    public int get(byte[] serialdata) {
        try {
            return ((Integer)HardReader.readerClass.getMethod("get", new Class[]{byte[].class}).invoke(HardReader.readerInstance, new Object[]{serialdata})).intValue();
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e) {
            e.printStackTrace();
        } catch(NullPointerException e1) {
            ErrorReporter.report();
        }
        return -1;
    }

    /**
     * baudrate is boxed and matched to a remote open(int) through Integer.TYPE; a failure inside
     * the remote call becomes CommonException.
     */
    public void open(int baudrate) throws CommonException {
        try {
            HardReader.readerClass.getMethod("open", new Class[]{Integer.TYPE}).invoke(HardReader.readerInstance, new Object[]{Integer.valueOf(baudrate)});
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e1) {
            throw new CommonException();
        } catch(NullPointerException e) {
            ErrorReporter.report();
        }
    }

    /**
     * Static, so it needs no wrapper instance, but it relies on readerClass and readerInstance set
     * by an earlier constructor. A false result covers both a remote false and any failure to make
     * the call.
     */
    public static boolean powerOff() {
        try {
            return ((Boolean)HardReader.readerClass.getMethod("powerOff", new Class[0]).invoke(HardReader.readerInstance)).booleanValue();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e1) {
            e1.printStackTrace();
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        } catch(NullPointerException e) {
            ErrorReporter.report();
        }
        return false;
    }

    /**
     * Same contract as powerOff: false is returned both when the remote reports false and when the
     * call could not be made.
     */
    public static boolean powerOn() {
        try {
            return ((Boolean)HardReader.readerClass.getMethod("powerOn", new Class[0]).invoke(HardReader.readerInstance)).booleanValue();
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e1) {
            e1.printStackTrace();
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        } catch(NullPointerException e) {
            ErrorReporter.report();
        }
        return false;
    }

    /**
     * The remote setter takes the service's HardReaderListener type, which this code can reach
     * only through the package class loader. So a Proxy implementing that interface is built in
     * that loader, and its calls go to an IDecodeReaderListenerHandler that wraps listener.
     */
    public void setHardReaderListener(IDecodeReaderListener listener) {
        try {
            HardReader.readerClass.getMethod("setHardReaderListener", new Class[]{HardReader.packageContext.getClassLoader().loadClass("com.telpo.tps550.api.hardreader.HardReaderListener")}).invoke(HardReader.readerInstance, new Object[]{Proxy.newProxyInstance(HardReader.packageContext.getClassLoader(), new Class[]{HardReader.packageContext.getClassLoader().loadClass("com.telpo.tps550.api.hardreader.HardReaderListener")}, new IDecodeReaderListenerHandler(listener))});
        } catch(IllegalAccessException e) {
            e.printStackTrace();
        } catch(InvocationTargetException e1) {
            e1.printStackTrace();
        } catch(NoSuchMethodException e) {
            e.printStackTrace();
        } catch(NullPointerException e) {
            ErrorReporter.report();
        } catch(ClassNotFoundException e) {
            e.printStackTrace();
        }
    }
}
