/*
 * Exposes one printer API that runs either in-process or through a printer class loaded from a
 * separate system package. The constructor picks the path once: when SystemUtil reports no service
 * package it builds a NewUsbThermalPrinter in delegate, otherwise it loads a service class by name
 * and instantiates it into serviceInstance. Most calls test delegate first and forward to it, else
 * look up the same-named public method on serviceClass by its exact parameter classes and invoke
 * it. Failures thrown inside the service arrive as InvocationTargetException and
 * throwPrinterException turns them into this package's printer exceptions. All instance methods
 * are synchronized on the object, so calls from several threads run one at a time.
 */
package com.common.apiutil.printer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.common.apiutil.CommonException;
import com.common.apiutil.TimeoutException;
import com.common.apiutil.DeviceAlreadyOpenException;
import com.common.apiutil.DeviceNotFoundException;
import com.common.apiutil.DeviceNotOpenException;
import com.common.apiutil.InternalErrorException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.NotSupportYetException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Type;

import com.common.apiutil.ExceptionMatcher;
import com.common.apiutil.ErrorReporter;
/**
 * 内部会根据设备是否安装了service来判断直接调用NewUsbThermalPrinter还是反射调用service内的API。
 * 客户可以忽略这个区别，直接调用该类的相关方法，让内部实现自行处理。
 */
@Deprecated
public class UsbThermalPrinter {
    /**
     * Success is 0 and the failure codes fill 0xF0 through 0xF9, with 0xF0 as the catch-all other
     * error; no method in this class compares a result against these values.
     */
    public static final int CODE_PRINTER_OK = 0;
    public static final int CODE_PRINTER_NOPAPER = 0xF1;
    public static final int CODE_PRINTER_COVER_OPENED = 0xF2;
    public static final int CODE_PRINTER_OVER_HOT = 0xF3;
    public static final int CODE_PRINTER_ERR_UNKNOWN = 0xF4;
    public static final int CODE_PRINTER_OFFLINE = 0xF5;
    public static final int CODE_PRINTER_NOFOUND = 0xF6;
    public static final int CODE_PRINTER_CUTPAPER_ERROR = 0xF7;
    public static final int CODE_PRINTER_PAPER_WILL_OVER = 0xF8;
    public static final int CODE_PRINTER_DATA_COMMUNICATION_ERROR = 0xF9;
    public static final int CODE_PRINTER_ERR_OTHER = 0xF0;

    /**
     * Status values use the separate range 0x00 to 0x04, which overlaps none of the 0xF0 to 0xF9
     * codes above.
     */
    public static final int STATUS_OK = 0x00;

    public static final int STATUS_NO_PAPER = 0x01;

    public static final int STATUS_OVER_HEAT = 0x02;

    public static final int STATUS_OVER_FLOW = 0x03;

    public static final int STATUS_UNKNOWN = 0x04;

    /**
     * Direction values 0 and 1; like every argument in this class they reach the backend
     * unchanged, because no wrapper here checks a range.
     */
    public static final int DIRECTION_FORWORD = 0;
    public static final int DIRECTION_BACK = 1;


    /**
     * Alignment values 0, 1 and 2 in left, middle, right order; the ALGIN names are public
     * constants, so renaming them breaks callers that use them with setAlgin or the column
     * methods.
     */
    public static final int  ALGIN_LEFT = 0;
    public static final int  ALGIN_MIDDLE = 1;
    public static final int  ALGIN_RIGHT = 2;

    /**
     * 走行方式：以行为单位
     */
    public static final int WALK_LINE = 1;

    /**
     * 走行方式：以点数为单位
     */
    public static final int WALK_DOTLINE = 0;

    /**
     * Set only when no service package is installed; when it is non-null, the methods that test it
     * call it directly and serviceClass and serviceInstance stay null. It is public and non-final,
     * so outside code can replace it and redirect every method that tests it.
     */
    public NewUsbThermalPrinter delegate;

    /**
     * Built from the service class with the caller's Context and only ever set on the service
     * path, so after construction at most one of delegate and serviceInstance is non-null. If it
     * stays null while serviceClass is set, Method.invoke on an instance method throws
     * NullPointerException, which the wrappers report as NoClassObjectsException.
     */
    public Object serviceInstance;
    /**
     * Raw Class used only for getMethod lookups by name and parameter classes; it is null on the
     * in-process path and when the package check fails, so every reflective branch then throws
     * NullPointerException from getMethod.
     */
    public Class serviceClass;

    /**
     * 如果service没有安装，直接调用NewUsbThermalPrinter内的API，
     * 如果service已经安装，反射调用service内的API。
     *
     * @param context 上下文环境
     */
    public UsbThermalPrinter(Context context) {
        // 解除反射调用隐藏API的限制
        SystemUtil.releaseReflectionLimit();
        //判断是否安装了service apk
        if (!SystemUtil.isInstallServiceApk()) {
            // Local path: serviceClass and serviceInstance stay null, so calls that test delegate
            // never reach reflection.
            delegate = new NewUsbThermalPrinter(context);
        } else {
            // Declared before the try so the class-loading steps below can use it; those steps run
            // only after createPackageContext succeeds, because both catches of this try return.
            Context serviceContext;
            try {
                // Only a service package that is part of the system image is loaded.
                if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // A non-system package is turned into the same NameNotFoundException as a
                    // missing one, so both share one exit. Example: flags without the FLAG_SYSTEM
                    // bit give (flags & FLAG_SYSTEM) == 0, and the constructor ends with delegate,
                    // serviceClass and serviceInstance all null.
                    throw new PackageManager.NameNotFoundException("com.common.service");
                }
                // CONTEXT_INCLUDE_CODE is what lets this context supply a class loader for the
                // package's code; the context serves only that loader, since the instance below is
                // built with the caller's context.
                serviceContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                // Only logged: the object is left with no backend, and each later call that
                // reaches serviceClass.getMethod fails with NoClassObjectsException, except stop,
                // which only prints it.
                e.printStackTrace();
                return;
            } catch (NullPointerException ex) {
                // Leaves the same no-backend state as the missing-package case, but reported
                // through ErrorReporter instead of a stack trace.
                ErrorReporter.report();
                return;
            }
            try {
                // First of two class names tried; if loading or instantiating it throws any
                // Exception, the catch below tries the second name with the same loader.
                serviceClass = serviceContext.getClassLoader().loadClass("com.common.service.printer.UsbThermalPrinter");

                // 实例化一个对象
                Constructor constructor = null;
                Constructor[] mConstructors = serviceClass.getDeclaredConstructors();
                // getDeclaredConstructors includes non-public constructors, and the loop stops at
                // the first with exactly one parameter. If none has one parameter, constructor
                // ends as the last one declared; with an empty array it stays null, and
                // newInstance then throws NullPointerException into the fallback.
                for (int i = 0; i < mConstructors.length; i++) {
                    constructor = mConstructors[i];
                    Type[] types = constructor.getGenericParameterTypes();
                    // 参数只有一个，是context上下文环境
                    if (types.length == 1) {
                        break;
                    }
                }
                // Passes the caller's context, not serviceContext. A single parameter that is not
                // a Context makes newInstance throw IllegalArgumentException, which the catch-all
                // below also turns into the fallback attempt.
                serviceInstance = constructor.newInstance(context);
            } catch (Exception e) {
                // 加载失败时，改为加载com.telpo.tps550.api中的同名类
                try {
                    // Fallback name loaded through the same package loader. serviceClass is
                    // overwritten only if this load succeeds; otherwise it keeps whatever the
                    // first attempt set, possibly the first class, while serviceInstance stays
                    // null.
                    serviceClass = serviceContext.getClassLoader().loadClass("com.telpo.tps550.api.printer.UsbThermalPrinter");

                    Constructor constructor = null;
                    // Same selection rule as above: first one-parameter constructor, else the last
                    // one declared, else null.
                    Constructor[] mConstructors = serviceClass.getDeclaredConstructors();
                    for (int i = 0; i < mConstructors.length; i++) {
                        constructor = mConstructors[i];
                        Type[] types = constructor.getGenericParameterTypes();
                        // 参数只有一个，是context上下文环境
                        if (types.length == 1) {
                            break;
                        }
                    }
                    // Unlike the first attempt, this one catches only the listed exception types,
                    // so an IllegalArgumentException or other runtime exception from newInstance
                    // other than NullPointerException leaves the constructor.
                    serviceInstance = constructor.newInstance(context);
                } catch (ClassNotFoundException ex) {
                    // Each checked failure is only printed, so construction still completes; the
                    // problem shows up at the first forwarded call as NoClassObjectsException, or
                    // as InternalErrorException when the method name is not found on a loaded
                    // serviceClass.
                    ex.printStackTrace();
                } catch (IllegalAccessException ex) {
                    ex.printStackTrace();
                } catch (InstantiationException ex) {
                    ex.printStackTrace();
                } catch (InvocationTargetException ex) {
                    ex.printStackTrace();
                } catch (NullPointerException ex) {
                    // A null constructor, from a class declaring none, ends here and is reported
                    // rather than thrown.
                    ErrorReporter.report();
                }
            }
        }
    }



    /**
     * Returns the byte the backend gives. On the service path the Object result is cast to byte,
     * which unboxes a Byte; a null result raises NullPointerException and is reported by the last
     * catch as NoClassObjectsException.
     */
    public synchronized byte EscPosCommandExe(byte[] cmd) throws CommonException {
        if(delegate != null) {
            return delegate.EscPosCommandExe(cmd);
        } else {
            try {
                // getMethod needs the exact parameter class, so byte[].class matches only a public
                // method taking byte[]. Because cmd is a byte[] and not an Object[], invoke's
                // varargs wraps it as the single argument instead of spreading it.
                Method mSetString = serviceClass.getMethod("EscPosCommandExe", byte[].class);
                return (byte) mSetString.invoke(serviceInstance, cmd);
            } catch (IllegalAccessException e) {
                // The method exists but is not accessible from here; the original exception is
                // printed and is not attached to the InternalErrorException thrown.
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                // throwPrinterException always ends in a throw, but the compiler cannot see that,
                // so the return 0 below is never reached on this path.
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                // Covers a null serviceClass (no backend), a null serviceInstance for an instance
                // method, and a null result during the byte unboxing above.
                throw new NoClassObjectsException();
            }
        }
        // Present only for the compiler: every branch above either returns or throws.
        return 0;
    }



    /**
     * 如果客户使用的本类内部已经在反射调用service内相关代码，内部捕获的InvocationTargetException会携带该错误码
     * 把InvocationTargetException中错误码分别对应的异常抛出去，
     * 让客户用try catch去捕获，根据场景再去做相对应的后续逻辑。
     *
     * @throws CommonException
     */
    public final void throwPrinterException(InvocationTargetException e) throws CommonException {
        // Checks run in this fixed order and the first key that ExceptionMatcher.matches reports
        // for e decides the exception, so moving a check changes which one wins when e matches
        // several keys. None of the new exceptions takes e as its cause, so the service-side stack
        // trace does not travel with them.
        if (ExceptionMatcher.matches(e, "NoPaper")) {
            throw new NoPaperException();
        }
        if (ExceptionMatcher.matches(e, "OverHeat")) {
            throw new OverHeatException();
        }
        if (ExceptionMatcher.matches(e, "BlackBlock")) {
            throw new BlackBlockNotFoundException();
        }
        if (ExceptionMatcher.matches(e, "LowPower")) {
            throw new LowPowerException();
        }
        if (ExceptionMatcher.matches(e, "Timeout")) {
            throw new TimeoutException();
        }
        if (ExceptionMatcher.matches(e, "InvalidParameter")) {
            // The only unchecked result: IllegalArgumentException is not a CommonException, so
            // callers catching only CommonException will not catch it, though it still propagates
            // out of every wrapper that calls this method.
            throw new IllegalArgumentException();
        }
        if (ExceptionMatcher.matches(e, "DeviceNotFound")) {
            throw new DeviceNotFoundException();
        }
        if (ExceptionMatcher.matches(e, "DeviceNotOpen")) {
            throw new DeviceNotOpenException();
        }
        if (ExceptionMatcher.matches(e, "DeviceAlreadyOpen")) {
            throw new DeviceAlreadyOpenException();
        }
        if (ExceptionMatcher.matches(e, "NotSupportYet")) {
            throw new NotSupportYetException();
        }
        if (ExceptionMatcher.matches(e, "InternalError")) {
            throw new InternalErrorException();
        }
        if (ExceptionMatcher.matches(e, "DeviceTransmitData")) {
            throw new DeviceTransmitDataException();
        }
        if (ExceptionMatcher.matches(e, "FontError")) {
            throw new FontErrorException();
        }
        // Fallback when no key matches; it makes the method throw on every path, which is why the
        // trailing returns in the wrappers never run after a service failure.
        throw new CommonException();
    }



    /**
     * graphFlag goes through unchanged; on the service path invoke boxes it and unboxes it again
     * to fit the int.class parameter.
     */
    public synchronized void addBox(int graphFlag) throws CommonException {
        if (delegate != null) {
            delegate.addBox(graphFlag);
        } else {
            try {
                Method mSetString = serviceClass.getMethod("addBox", int.class);
                mSetString.invoke(serviceInstance, graphFlag);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * This wrapper passes the same array references on both paths and checks neither nulls nor
     * that the three arrays have matching lengths.
     */
    public synchronized void addColumnsString(String[] text, int[] columnWidth, int[] algin, int isPrintNow) throws CommonException {
        if (delegate != null) {
            delegate.addColumnsString(text, columnWidth, algin, isPrintNow);
        } else {
            try {
                Method mSetString = serviceClass.getMethod("addColumnsString", new Class[]{String[].class, int[].class, int[].class, int.class});
                // With four arguments the varargs array is {text, columnWidth, algin, isPrintNow};
                // text stays one String[] argument rather than being spread, as it would be if it
                // were the only argument.
                mSetString.invoke(serviceInstance, text, columnWidth, algin, isPrintNow);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }

    /**
     * Has no delegate branch: it always goes through serviceClass, so on the in-process path,
     * where serviceClass is null, getMethod throws NullPointerException and the call ends as
     * NoClassObjectsException.
     */
    @Deprecated
    public synchronized void addSringOneLine(String text) throws CommonException {
        try {
            Method mSetString = serviceClass.getMethod("addSringOneLine", String.class);
            mSetString.invoke(serviceInstance, text);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwPrinterException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException ex) {
            throw new NoClassObjectsException();
        }
    }


    /**
     * text is forwarded unchanged, and a null text reaches the backend as null because neither
     * path here checks it.
     */
    public synchronized void addString(String text) throws CommonException {
        if (delegate != null) {
            delegate.addString(text);
        } else {
            try {
                Method mSetString = serviceClass.getMethod("addString", String.class);
                mSetString.invoke(serviceInstance, text);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Arguments keep the order offset then text on both paths, matching the {int, String} lookup.
     */
    public synchronized void addStringOffset(int offset, String text) throws CommonException {
        if (delegate != null) {
            delegate.addStringOffset(offset, text);
        } else {
            try {
                Method mSetString = serviceClass.getMethod("addStringOffset", new Class[]{int.class, String.class});
                mSetString.invoke(serviceInstance, offset, text);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Looks up the service method named addSringOneLine, the same target as the wrapper above, so
     * both public names reach one service method. Like that wrapper it has no delegate branch and
     * ends as NoClassObjectsException on the in-process path.
     */
    public synchronized void addStringOneLine(String text) throws CommonException {
        try {
            Method mSetString = serviceClass.getMethod("addSringOneLine", String.class);
            mSetString.invoke(serviceInstance, text);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            throwPrinterException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException ex) {
            throw new NoClassObjectsException();
        }
    }


    /**
     * The lookup must use boolean.class; Boolean.class would not match a method declared with a
     * primitive boolean and would end as InternalErrorException through NoSuchMethodException.
     */
    public synchronized void autoBreakSet(boolean breakWord) throws CommonException {
        if (delegate != null) {
            delegate.autoBreakSet(breakWord);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                     "autoBreakSet", boolean.class);
                mSetString.invoke(serviceInstance, breakWord);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * On the service path the Object result is cast to int, which unboxes an Integer; a different
     * boxed type would raise ClassCastException, which none of these catches handles.
     */
    public synchronized int checkStatus() throws CommonException {
        if (delegate != null) {
            return delegate.checkStatus();
        } else {
            try {
                Method mSetString = serviceClass.getMethod("checkStatus");
                return (int) mSetString.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
        return 0;
    }


    /**
     * Zero-argument methods are looked up with no parameter classes and invoked with only the
     * target object.
     */
    public synchronized void clearString() throws CommonException {
        if (delegate != null) {
            delegate.clearString();
        } else {
            try {
                Method mSetString = serviceClass.getMethod("clearString");
                mSetString.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Any service-side failure goes through throwPrinterException, so it reaches the caller as one
     * of the mapped printer exceptions or a plain CommonException.
     */
    public synchronized void endLine() throws CommonException {
        if (delegate != null) {
            delegate.endLine();
        } else {
            try {
                Method mSetString = serviceClass.getMethod("endLine");
                mSetString.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Width factor first and height second, in the order of the {int, int} lookup; swapped
     * arguments would still resolve and silently swap the two factors.
     */
    public synchronized void enlargeFontSize(int widthTimes, int heightTimes) throws CommonException {
        if (delegate != null) {
            delegate.enlargeFontSize(widthTimes, heightTimes);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "enlargeFontSize", new Class[]{int.class,
                                int.class});
                mSetString.invoke(serviceInstance, widthTimes, heightTimes);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * A cast to String does not unbox, so a null version from the service is returned as null
     * instead of being caught; the final return null is only there for the compiler.
     */
    public synchronized String getVersion() throws CommonException {
        if (delegate != null) {
            return delegate.getVersion();
        } else {
            try {
                Method mSetString = serviceClass.getMethod("getVersion");
                return (String) mSetString.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
        return null;
    }


    /**
     * Unboxing the Boolean result means a null from the service surfaces as
     * NoClassObjectsException, not as false.
     */
    public synchronized boolean isAutoAdjGray() throws CommonException {
        if (delegate != null) {
            return delegate.isAutoAdjGray();
        } else {
            try {
                Method mSetString = serviceClass.getMethod("isAutoAdjGray");
                return (boolean) mSetString.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
        return false;
    }


    /**
     * Returns whatever width the backend computes; nothing in this wrapper scales, clamps or
     * caches it.
     */
    public synchronized int measureText(String text) throws CommonException {
        if (delegate != null) {
            return delegate.measureText(text);
        } else {
            try {
                Method mSetString = serviceClass.getMethod("measureText", String.class);
                return (int) mSetString.invoke(serviceInstance, text);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
        return 0;
    }


    /**
     * Each call on the service path repeats the getMethod lookup, since no Method object is cached
     * between calls.
     */
    public synchronized void paperCut() throws CommonException {
        if (delegate != null) {
            delegate.paperCut();
        } else {
            try {
                Method mSetString = serviceClass.getMethod("paperCut");
                mSetString.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Same lookup classes and varargs layout as addColumnsString with only the name changed, so
     * both must change together if the parameter list changes.
     */
    public synchronized void printColumnsString(String[] text, int[] columnWidth, int[] algin, int isPrintNow) throws CommonException {
        if (delegate != null) {
            delegate.printColumnsString(text, columnWidth, algin, isPrintNow);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "printColumnsString", new Class[]{String[].class,
                                int[].class, int[].class, int.class});
                mSetString.invoke(serviceInstance, text, columnWidth, algin, isPrintNow);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * The same Bitmap object is handed to either backend; this wrapper neither copies nor recycles
     * it, and the log flag is passed through as is.
     */
    public synchronized void printLogo(Bitmap bitmap, boolean log) throws CommonException {
        if (delegate != null) {
            delegate.printLogo(bitmap, log);
        } else {
            try {
                Method mSetString = serviceClass.getMethod("printLogo", new Class[]{Bitmap.class,
                        boolean.class});
                mSetString.invoke(serviceInstance, bitmap, log);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }

    /**
     * Overloaded by the four-argument version further down; getMethod tells them apart only by the
     * class list, so this one must ask for exactly {byte[], int, int}.
     */
    public synchronized void printLogoRaw(byte[] raw, int w, int h) throws CommonException {
        if (delegate != null) {
            delegate.printLogoRaw(raw, w, h);
        } else {
            try {
                Method mSetString = serviceClass.getMethod("printLogoRaw", new Class[]{byte[].class, int.class, int.class});
                mSetString.invoke(serviceInstance, raw, w, h);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Zero-argument forwarder; the result of the call is discarded on both paths.
     */
    public synchronized void printString() throws CommonException {
        if (delegate != null) {
            delegate.printString();
        } else {
            try {
                Method mSetString = serviceClass.getMethod("printString");
                mSetString.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * direction, value and copies pass in that order, and nothing here ties direction to
     * DIRECTION_FORWORD or DIRECTION_BACK.
     */
    public synchronized void printStringAndWalk(int direction, int value, int copies) throws CommonException {
        if (delegate != null) {
            delegate.printStringAndWalk(direction, value, copies);
        } else {
            try {
                Method mSetString = serviceClass.getMethod("printStringAndWalk", new Class[]{int.class,
                        int.class,
                        int.class});
                mSetString.invoke(serviceInstance, direction, value, copies);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * A failure inside the service's reset is mapped by throwPrinterException like any other call;
     * this wrapper keeps no state of its own to reset.
     */
    public synchronized void reset() throws CommonException {
        if (delegate != null) {
            delegate.reset();
        } else {
            try {
                Method mSetString = serviceClass.getMethod("reset");
                mSetString.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * height goes before dot on both paths, matching the {int, int} lookup.
     */
    public synchronized void searchMark(int height, int dot) throws CommonException {
        if (delegate != null) {
            delegate.searchMark(height, dot);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "searchMark", new Class[]{int.class,
                                int.class});
                mSetString.invoke(serviceInstance, height, dot);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Accepts any int; nothing here limits it to the ALGIN values 0 to 2.
     */
    public synchronized void setAlgin(int algin) throws CommonException {
        if (delegate != null) {
            delegate.setAlgin(algin);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setAlgin", new Class[]{int.class});
                mSetString.invoke(serviceInstance, algin);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }



    /**
     * algorithm is forwarded unchanged to the chosen backend, with no check on its value.
     */
    public synchronized void setAlgorithm(int algorithm) throws CommonException {
        if (delegate != null) {
            delegate.setAlgorithm(algorithm);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setAlgorithm", new Class[]{int.class});
                mSetString.invoke(serviceInstance, algorithm);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Pairs with isAutoAdjGray; both dispatch on the same delegate field, so the value read back
     * comes from the same backend that received it.
     */
    public synchronized void setAutoAdjGray(boolean autoAdjGray) throws CommonException {
        if (delegate != null) {
            delegate.setAutoAdjGray(autoAdjGray);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setAutoAdjGray", boolean.class);
                mSetString.invoke(serviceInstance, autoAdjGray);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Style setters such as this one only forward a flag, and the delegate test is repeated on
     * each call rather than cached.
     */
    public synchronized void setBold(boolean bold) throws CommonException {
        if (delegate != null) {
            delegate.setBold(bold);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setBold", boolean.class);
                mSetString.invoke(serviceInstance, bold);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }



    /**
     * Separate from setTextSize further down; each forwards to its own same-named backend method
     * and neither calls the other.
     */
    public synchronized void setFontSize(int fontSize) throws CommonException {
        if (delegate != null) {
            delegate.setFontSize(fontSize);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setFontSize", new Class[]{int.class});
                mSetString.invoke(serviceInstance, fontSize);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * gray is forwarded as an int with no range check in this class.
     */
    public synchronized void setGray(int gray) throws CommonException {
        if (delegate != null) {
            delegate.setGray(gray);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setGray", new Class[]{int.class});
                mSetString.invoke(serviceInstance, gray);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * The lookup matches only by method name and parameter classes, so the parameter's own name
     * High has no effect on which service method is found.
     */
    public synchronized void setHighlight(boolean High) throws CommonException {
        if (delegate != null) {
            delegate.setHighlight(High);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setHighlight", boolean.class);
                mSetString.invoke(serviceInstance, High);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Same forwarding shape as the other boolean setters: primitive boolean.class for the lookup
     * and an autoboxed value for invoke.
     */
    public synchronized void setItalic(boolean italic) throws CommonException {
        if (delegate != null) {
            delegate.setItalic(italic);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setItalic", boolean.class);
                mSetString.invoke(serviceInstance, italic);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }



    /**
     * leftIndent passes unchanged; any unit or limit is decided by the backend.
     */
    public synchronized void setLeftIndent(int leftIndent) throws CommonException {
        if (delegate != null) {
            delegate.setLeftIndent(leftIndent);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setLeftIndent", new Class[]{int.class});
                mSetString.invoke(serviceInstance, leftIndent);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * lineSpace is forwarded unchanged to whichever backend the constructor chose.
     */
    public synchronized void setLineSpace(int lineSpace) throws CommonException {
        if (delegate != null) {
            delegate.setLineSpace(lineSpace);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setLineSpace", new Class[]{int.class});
                mSetString.invoke(serviceInstance, lineSpace);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * The monoAlgin flag is forwarded as is; its lookup uses boolean.class like the other flag
     * setters.
     */
    public synchronized void setMonoSpace(boolean monoAlgin) throws CommonException {
        if (delegate != null) {
            delegate.setMonoSpace(monoAlgin);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setMonoSpace", boolean.class);
                mSetString.invoke(serviceInstance, monoAlgin);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * appBusinessName may be null; neither path in this wrapper checks it before forwarding it
     * with authLevel.
     */
    public synchronized void setPrintAuthLevel(int authLevel, String appBusinessName) throws CommonException {
        if (delegate != null) {
            delegate.setPrintAuthLevel(authLevel, appBusinessName);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setPrintAuthLevel", new Class[]{int.class,
                                String.class});
                mSetString.invoke(serviceInstance, authLevel, appBusinessName);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Looked up under its own name, so it never reaches the backend's setFontSize.
     */
    public synchronized void setTextSize(int textSize) throws CommonException {
        if (delegate != null) {
            delegate.setTextSize(textSize);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setTextSize", new Class[]{int.class});
                mSetString.invoke(serviceInstance, textSize);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * The lookup string must equal the service method's name character for character, including
     * the spelling setThripleHeight.
     */
    public synchronized void setThripleHeight(boolean thripleHeight) throws CommonException {
        if (delegate != null) {
            delegate.setThripleHeight(thripleHeight);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setThripleHeight", boolean.class);
                mSetString.invoke(serviceInstance, thripleHeight);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * The underline flag goes through unchanged on both paths.
     */
    public synchronized void setUnderline(boolean underline) throws CommonException {
        if (delegate != null) {
            delegate.setUnderline(underline);
        } else {
            try {
                Method mSetString = serviceClass.getMethod(
                        "setUnderline", boolean.class);
                mSetString.invoke(serviceInstance, underline);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Overload of start picked by int.class; the String overload near the end of the class is a
     * separate lookup, so each reaches the matching service overload.
     */
    public synchronized void start(int lineLen) throws CommonException {
        if (delegate != null) {
            delegate.start(lineLen);
        } else {
            try {
                Method mSetString = serviceClass.getMethod("start", int.class);
                mSetString.invoke(serviceInstance, lineLen);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }


    /**
     * Unlike the other wrappers it declares no checked exception: every failure is printed and
     * swallowed, InvocationTargetException included, so printer errors are not mapped by
     * throwPrinterException here.
     */
    public synchronized void stop() {
        if (delegate != null) {
            delegate.stop();
        } else {
            try {
                Method mSetString = serviceClass.getMethod("stop");
                mSetString.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException ex) {
                // The exception is created only to print its trace; it is never thrown.
                new NoClassObjectsException().printStackTrace();
            }
        }
    }


    /**
     * distance is forwarded unchanged; no unit conversion happens in this wrapper.
     */
    public synchronized void walkPaper(int distance) throws CommonException {
        if (delegate != null) {
            delegate.walkPaper(distance);
        } else {
            try {
                Method mSetString = serviceClass.getMethod("walkPaper", int.class);
                mSetString.invoke(serviceInstance, distance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }

    /**
     * Adds the needPrint flag to the three-argument overload; the {byte[], int, int, boolean}
     * lookup is what keeps the two overloads apart.
     */
    public synchronized void printLogoRaw(byte[] raw, int w, int h, boolean needPrint) throws CommonException {
        if (delegate != null) {
            delegate.printLogoRaw(raw, w, h, needPrint);
        } else {
            try {
                Method mSetString = serviceClass.getMethod("printLogoRaw", new Class[]{byte[].class, int.class, int.class, boolean.class});
                mSetString.invoke(serviceInstance, raw, w, h, needPrint);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }

    /**
     * grayLevel is a String, and getMethod with String.class finds only the String overload, never
     * start(int).
     */
    public synchronized void start(String grayLevel) throws CommonException {
        if (delegate != null) {
            delegate.start(grayLevel);
        } else {
            try {
                Method mSetString = serviceClass.getMethod("start", String.class);
                mSetString.invoke(serviceInstance, grayLevel);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                throwPrinterException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException ex) {
                throw new NoClassObjectsException();
            }
        }
    }
}
