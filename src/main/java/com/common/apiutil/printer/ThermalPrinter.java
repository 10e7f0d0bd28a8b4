/*
 * A static front end for a thermal printer whose implementation lives in a separately installed
 * system package. init loads that package's printer class into printerClass and builds
 * printerInstance. Every other method looks up a public method with the same name and parameter
 * types on printerClass and invokes it on printerInstance, so init must run first; until it
 * succeeds both fields are null. Most wrappers hold the class lock and turn reflection failures
 * into CommonException subclasses, sending errors thrown inside the loaded printer through
 * rethrowDeviceError. A few only print the failures they catch and return a fallback value.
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
import java.lang.reflect.Type;

import com.common.apiutil.ExceptionMatcher;
import com.common.apiutil.ErrorReporter;
/**
 * All members are static, so one loaded printer is shared by every caller in the process, and the
 * synchronized methods all lock on ThermalPrinter.class.
 */
public class ThermalPrinter {

    public static final String TAG = "ThermalPrinter";
    public static boolean errorStop = false;
    /**
     * Assigned only inside init, to either the current service class or the legacy one; it stays
     * null when init returns early or fails before the assignment.
     */
    public static Class printerClass;
    /**
     * The target of every forwarded call; Method.invoke on a null target throws
     * NullPointerException, which each wrapper catches in its own way.
     */
    public static Object printerInstance;

    /**
     * checkStatus passes the loaded printer's int through unchanged, so callers compare it against
     * these codes; its own -1 is not among them.
     */
    public final static int STATUS_OK = 0;
    public final static int STATUS_NO_PAPER = 1;
    public final static int STATUS_OVER_HEAT = 2;
    public final static int STATUS_OVER_FLOW = 3;
    public final static int STATUS_UNKNOWN = 4;
    public final static int STATUS_BOX_OPEN = 5;
    public final static int STATUS_CUT_WRONG = 6;
    public final static int STATUS_RESET = 10001;
    public final static int STATUS_HARDWARE_ALARM = 10002;
    public static final int STATUS_PAPER_ALREADY = 26;

    /**
     * setAlgin forwards any int unchanged, so any range check on these values happens only in the
     * loaded printer.
     */
    public static final int ALGIN_LEFT = 0;
    public static final int ALGIN_MIDDLE = 1;
    public static final int ALGIN_RIGHT = 2;

    /**
     * printStringAndWalk passes the direction and mode values as its first two arguments without
     * checking them.
     */
    public static final int DIRECTION_FORWORD = 0;
    public static final int DIRECTION_BACK = 1;

    public static final int WALK_DOTLINE = 0;
    public static final int WALK_LINE = 1;

    public static final int BARCODE_TYPE_UPCA = 65;
    public static final int BARCODE_TYPE_UPCE = 66;
    public static final int BARCODE_TYPE_EAN13 = 67;
    public static final int BARCODE_TYPE_EAN8 = 68;
    public static final int BARCODE_TYPE_CODE39 = 69;
    public static final int BARCODE_TYPE_ITF = 70;
    public static final int BARCODE_TYPE_CODABAR = 71;
    public static final int BARCODE_TYPE_CODE93 = 72;
    public static final int BARCODE_TYPE_CODE128 = 73;

    public static final String RUSSIAN = "UTF-16BE_RUSSIAN";
    public static final String ENGLISH = "ASCII";
    public static final String PERSIAN = "UTF-16BE_PERSIAN";
    public static final String CHINESE = "gb2312";
    public static final String JAPANESE = "Shift-JIS";
    public static final String KOREAN = "KSC5601";
    public static final String FRENCH = "UTF-16BE_FRENCH";
    public static final String THAILAND = "UTF-16BE_Thailand";
    public static final String LAOS = "LAOS";
    public static final String CAMBODIA = "UTF-16BE_Cambodia";

    public static int PAPER_58mm = 384;
    public static int PAPER_80mm = 576;

    public static boolean xon = true;

    // Maps an error raised by the service-side printer onto the matching local exception
    public static void rethrowDeviceError(InvocationTargetException exception) throws CommonException {
        // The checks run top to bottom and the first match decides. A NotEnoughBuffer match
        // returns normally, so the calling wrapper finishes its catch block and carries on: void
        // wrappers return as if the call had succeeded, and value wrappers reach their fallback
        // return.
        if (ExceptionMatcher.matches(exception, "NoPaper")) {
            throw new NoPaperException();
        } else if (ExceptionMatcher.matches(exception, "OverHeat")) {
            throw new OverHeatException();
        } else if (ExceptionMatcher.matches(exception, "BlackBlock")) {
            throw new BlackBlockNotFoundException();
        } else if (ExceptionMatcher.matches(exception, "LowPower")) {
            throw new LowPowerException();
        } else if (ExceptionMatcher.matches(exception, "Timeout")) {
            throw new TimeoutException();
        } else if (ExceptionMatcher.matches(exception, "InvalidParameter")) {
            // IllegalArgumentException is unchecked, so it reaches callers that catch only
            // CommonException.
            throw new IllegalArgumentException();
        } else if (ExceptionMatcher.matches(exception, "DeviceNotFound")) {
            throw new DeviceNotFoundException();
        } else if (ExceptionMatcher.matches(exception, "DeviceNotOpen")) {
            throw new DeviceNotOpenException();
        } else if (ExceptionMatcher.matches(exception, "DeviceAlreadyOpen")) {
            throw new DeviceAlreadyOpenException();
        } else if (ExceptionMatcher.matches(exception, "NotEnoughBuffer")) {
            // a full buffer is not reported as an error
            return;
        } else if (ExceptionMatcher.matches(exception, "NotSupportYet")) {
            throw new NotSupportYetException();
        } else if (ExceptionMatcher.matches(exception, "InternalError")) {
            throw new InternalErrorException();
        } else if (ExceptionMatcher.matches(exception, "DeviceTransmitData")) {
            throw new DeviceTransmitDataException();
        } else if (ExceptionMatcher.matches(exception, "FontError")) {
            throw new FontErrorException();
        }
        // Reached when no name matched; the caller gets a plain CommonException with no detail
        // from the original error.
        throw new CommonException();
    }

    /**
     * getMethod finds a public method, inherited ones included, that takes exactly one String, and
     * the lookup is repeated on every call rather than cached.
     */
    public static synchronized void addBarcode(String input) throws CommonException {
        try {
            printerClass.getMethod("addBarcode", String.class).invoke(printerInstance, input);
        } catch (IllegalAccessException e) {
            // Thrown when the found method is not accessible from here; the stack trace is printed
            // first, so the reflective cause is visible only in the log.
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            // Errors thrown by the loaded printer arrive wrapped in InvocationTargetException and
            // are translated there; a NotEnoughBuffer error makes this method return normally.
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            // Thrown when the loaded class has no public addBarcode(String), so a package without
            // this method fails loudly rather than skipping the call.
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            // A null printerClass fails at getMethod, and a null printerInstance fails inside
            // invoke; both mean init has not loaded a printer and are reported as
            // NoClassObjectsException.
            throw new NoClassObjectsException();
        }
    }

    /**
     * A null input is forwarded to the loaded printer rather than rejected here.
     */
    public static synchronized void addString(String input) throws CommonException
    {
        try {
            printerClass.getMethod("addString", String.class).invoke(printerInstance, input);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    public static synchronized int checkStatus() throws CommonException
    {
        try {
            // The result is cast to Integer and then unboxed to int; a null result throws
            // NullPointerException at unboxing, which the catch below reports as
            // NoClassObjectsException.
            return (Integer) printerClass.getMethod("checkStatus").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        // Reached only when rethrowDeviceError absorbs a NotEnoughBuffer error, so a caller that
        // gets -1 got no status from the device.
        return -1;
    }

    /**
     * Takes no arguments and returns nothing, so the only way a failure can show is through the
     * exceptions mapped below.
     */
    public static synchronized void clearSerialSY581() throws CommonException
    {
        try {
            printerClass.getMethod("clearSerialSY581").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * This class keeps no text of its own; anything cleared lives only in printerInstance.
     */
    public static synchronized void clearString() throws CommonException
    {
        try {
            printerClass.getMethod("clearString").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Both ints are boxed for invoke and unboxed again to match the int.class parameters, so (2,
     * 3) arrives as the ints 2 and 3 in that order.
     */
    public static synchronized void enlargeFontSize(int widthScale, int heightScale) throws CommonException
    {
        try {
            printerClass.getMethod("enlargeFontSize", int.class, int.class).invoke(printerInstance, widthScale, heightScale);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Not synchronized and declares no checked exception; every caught failure, device errors
     * included, is printed and turned into -1.
     */
    public static long getCutCount()
    {
        try {
            // The (long) cast unboxes the Object result; a null result throws NullPointerException
            // here, which also ends at -1.
            return (long)printerClass.getMethod("getCutCount").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Follows the same pattern as getCutCount, so a device error and a printer that cannot be
     * reached both give -1.
     */
    public static long getPrintCount()
    {
        try {
            return (long)printerClass.getMethod("getPrintCount").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * Not synchronized, so it can run at the same time as a synchronized wrapper on the same
     * printerInstance.
     */
    public static long getPrintTextTime()
    {
        try {
            return (long)printerClass.getMethod("getPrintTextTime").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return -1;
    }

    /**
     * The result is cast to String without a check; whatever the loaded printer returns, null
     * included, is passed back as is.
     */
    public static synchronized String getVersion() throws CommonException {
        try {
            return (String) printerClass.getMethod("getVersion").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        // Returned only when a NotEnoughBuffer error is absorbed, so callers must allow a null
        // version.
        return null;
    }

    /**
     * Returns the loaded printer's boolean, or false on any caught failure; device errors are
     * printed here rather than mapped to exceptions.
     */
    public static synchronized boolean init80mmUsbPrinter(Context contex) {
        try {
            return (boolean) printerClass.getMethod("init80mmUsbPrinter", Context.class).invoke(printerInstance, contex);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Not synchronized and declares no exceptions; a failed call leaves only a printed stack
     * trace, and the caller cannot tell whether the width was applied.
     */
    public static void setPaperWidth(int width) {
        try {
            printerClass.getMethod("setPaperWidth", int.class).invoke(printerInstance, width);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Does not call a method of its own name: it invokes setHas80mmUsbPrinter with false on the
     * loaded printer, and only prints any failure.
     */
    public static synchronized void init80mmSerialPrinter() {
        try {
            printerClass.getMethod("setHas80mmUsbPrinter", boolean.class).invoke(printerInstance, false);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
    }

    /**
     * Must run before any other method. When it loads a printer again, it replaces both shared
     * fields for every caller in the process.
     */
    public static void init(Context context) {
        // Runs before the package check, so it happens even when init then loads nothing.
        SystemUtil.releaseReflectionLimit();
        // Without the service package, init returns with both fields unchanged, and the throwing
        // wrappers then report NoClassObjectsException.
        if (SystemUtil.isInstallServiceApk()) {
            try {
                // CONTEXT_INCLUDE_CODE is required for the package context's class loader to load
                // the service's classes. CONTEXT_IGNORE_SECURITY loads them even though the
                // package is not signed together with the caller.
                // Only a service package installed as part of the system image is loaded.
                ApplicationInfo serviceInfo = context.getPackageManager().getApplicationInfo("com.common.service", 0);
                // Returning here leaves both fields as they were, so a non-system install behaves
                // the same as a missing one.
                if ((serviceInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    return;
                }
                Context mContext = context.createPackageContext("com.common.service",
                        Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
                try {
                    // printerClass is assigned before the constructor search; if a later step
                    // fails and the legacy class cannot be loaded either, printerClass keeps this
                    // class while printerInstance keeps its previous value.
                    printerClass = mContext.getClassLoader().loadClass("com.common.service.printer.ThermalPrinter");
                    Constructor[] constructors = printerClass.getDeclaredConstructors();

                    Constructor constructor = null;
                    // Takes the first declared constructor with exactly one parameter. For
                    // constructors () and (Context), the loop stops at (Context). If none has one
                    // parameter, the loop ends holding the last constructor and newInstance with
                    // one argument fails, sending control to the fallback. An empty array leaves
                    // null and fails the same way.
                    for (int i = 0; i < constructors.length; i++) {
                        constructor = constructors[i];
                        Type[] params = constructor.getGenericParameterTypes();
                        if (params.length == 1) {
                            break;
                        }
                    }
                    // Passes the caller's context, not mContext. Any exception from the
                    // constructor arrives wrapped and also triggers the legacy fallback.
                    printerInstance = constructor.newInstance(context);
                } catch (Exception e) {
                    // older service packages only ship the legacy printer class
                    printerClass = mContext.getClassLoader().loadClass("com.telpo.tps550.api.printer.ThermalPrinter");
                    // Builds the legacy class through its no-argument constructor; failures here
                    // are outside the inner try and reach the outer catches.
                    printerInstance = printerClass.newInstance();
                }
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                // A missing package or legacy class is only printed, so init returns normally and
                // the problem shows up later as NoClassObjectsException.
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // A NullPointerException that escapes the inner block, for example from a null
                // context at getPackageManager, is sent to ErrorReporter instead of being printed.
                ErrorReporter.report();
            }
        }
    }

    /**
     * Forwards with no arguments; a NotEnoughBuffer error from the cut returns normally, just like
     * a successful cut.
     */
    public static synchronized void paperCut() throws CommonException
    {
        try {
            printerClass.getMethod("paperCut").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * A separate remote method from paperCut, looked up by its own name, so each must exist in the
     * loaded class.
     */
    public static synchronized void paperCutAll() throws CommonException
    {
        try {
            printerClass.getMethod("paperCutAll").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * One of four printLogo overloads; getMethod picks the remote overload by the exact parameter
     * list (int, int, char[]), and size is not checked against data.length here.
     */
    public static synchronized void printLogo(int type, int size, char[] data) throws CommonException
    {
        try {
            printerClass.getMethod("printLogo", int.class, int.class, char[].class).invoke(printerInstance, type, size, data);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * alignNum and the bitmap are forwarded as given; a null bitmap is not rejected here.
     */
    public static synchronized void printLogo581Left(int alignNum, Bitmap bitmap) throws CommonException
    {
        try {
            printerClass.getMethod("printLogo581Left", int.class, Bitmap.class).invoke(printerInstance, alignNum, bitmap);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The no-argument overload resolves to a remote printString(), separate from the
     * printString(String) wrapper further down.
     */
    public static synchronized void printString() throws CommonException
    {
        try {
            printerClass.getMethod("printString").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The three ints are forwarded in order, so (DIRECTION_FORWORD, WALK_LINE, 3) arrives as 0, 1,
     * 3.
     */
    public static synchronized void printStringAndWalk(int direction, int mode, int lines) throws CommonException
    {
        try {
            printerClass.getMethod("printStringAndWalk", int.class, int.class, int.class).invoke(printerInstance, direction, mode, lines);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Resolves to its own remote method name, so it fails with InternalErrorException if the
     * loaded class lacks printStringPersian.
     */
    public static synchronized void printStringPersian() throws CommonException// in case of Persian language
    {
        try {
            printerClass.getMethod("printStringPersian").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Holds the class lock, so it cannot run in the middle of another synchronized wrapper's call.
     */
    public static synchronized void printerPowerOff() throws CommonException
    {
        try {
            printerClass.getMethod("printerPowerOff").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Like printerPowerOff, it passes no arguments, and a device error is mapped through
     * rethrowDeviceError.
     */
    public static synchronized void printerPowerOn() throws CommonException
    {
        try {
            printerClass.getMethod("printerPowerOn").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Forwards a no-argument reset; the shared fields themselves are not touched, so
     * printerInstance stays the same object.
     */
    public static synchronized void reset() throws CommonException
    {
        try {
            printerClass.getMethod("reset").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * distance and width are forwarded unchanged as ints, in that order.
     */
    public static synchronized void searchMark(int distance, int width) throws CommonException
    {
        try {
            printerClass.getMethod("searchMark", int.class, int.class).invoke(printerInstance, distance, width);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The String overload; the remote method must take exactly one String, separate from the
     * (byte[], int) overload.
     */
    public static synchronized void sendCommand(String command) throws CommonException {
        try {
            printerClass.getMethod("sendCommand", String.class).invoke(printerInstance, command);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * alginNum is forwarded unchanged; see the ALGIN_ constants above.
     */
    public static synchronized void setAlgin(int alginNum) throws CommonException
    {
        try {
            printerClass.getMethod("setAlgin", int.class).invoke(printerInstance, alginNum);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The boolean is boxed for invoke and matched against a remote boolean.class parameter.
     */
    public static synchronized void setBold(boolean param) throws CommonException
    {
        try {
            printerClass.getMethod("setBold", boolean.class).invoke(printerInstance, param);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * size is forwarded as given, with no range check here.
     */
    public static synchronized void setFontSize(int size) throws CommonException
    {
        try {
            printerClass.getMethod("setFontSize", int.class).invoke(printerInstance, size);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }


    /**
     * gray is forwarded as given; any limits on it are applied only by the loaded printer.
     */
    public static synchronized void setGray(int gray) throws CommonException
    {
        try {
            printerClass.getMethod("setGray", int.class).invoke(printerInstance, gray);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Same boolean forwarding as setBold, but through its own remote method.
     */
    public static synchronized void setHighlight(boolean param) throws CommonException
    {
        try {
            printerClass.getMethod("setHighlight", boolean.class).invoke(printerInstance, param);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Unlike its neighbours, it is not synchronized, and an inaccessible or missing remote method
     * is only printed, so the call returns normally; only device errors and the null-field case
     * reach the caller.
     */
    public static void setInverse(boolean param) throws CommonException
    {
        try {
            printerClass.getMethod("setInverse", boolean.class).invoke(printerInstance, param);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * distance is forwarded unchanged; this class keeps no indent state.
     */
    public static synchronized void setLeftIndent(int distance) throws CommonException
    {
        try {
            printerClass.getMethod("setLeftIndent", int.class).invoke(printerInstance, distance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * lineSpace is forwarded unchanged; this class keeps no spacing state.
     */
    public static synchronized void setLineSpace(int lineSpace) throws CommonException
    {
        try {
            printerClass.getMethod("setLineSpace", int.class).invoke(printerInstance, lineSpace);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * temp is forwarded unchanged as an int.
     */
    public static synchronized void setTem(int temp) throws CommonException
    {
        try {
            printerClass.getMethod("setTem", int.class).invoke(printerInstance, temp);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The no-argument overload; the overloads taking boolean, Context or both resolve to separate
     * remote methods by parameter list.
     */
    public static synchronized void start() throws CommonException
    {
        try {
            printerClass.getMethod("start").invoke(printerInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Declares no exceptions: every failure, a missing printer included, is printed only, so it
     * can be called even when init never loaded anything.
     */
    public static synchronized void stop() {
        try {
            printerClass.getMethod("stop").invoke(printerInstance);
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
     * Returns the loaded printer's Bitmap through an unchecked cast; nothing is converted here.
     */
    public static synchronized Bitmap toGrayscale(Bitmap bmpOriginal) throws CommonException{
        try {
            return (Bitmap) printerClass.getMethod("toGrayscale", Bitmap.class).invoke(printerInstance, bmpOriginal);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
        // Returned only after an absorbed NotEnoughBuffer error, so callers must allow a null
        // bitmap.
        return null;
    }

    /**
     * param is forwarded unchanged as a single int.
     */
    public static synchronized void walkPaper(int param) throws CommonException
    {
        try {
            printerClass.getMethod("walkPaper", int.class).invoke(printerInstance, param);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * A separate remote method from walkPaper; the loaded class must declare walkPaper681(int) or
     * the call fails with InternalErrorException.
     */
    public static synchronized void walkPaper681(int param) throws CommonException
    {
        try {
            printerClass.getMethod("walkPaper681", int.class).invoke(printerInstance, param);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Like stop(), it only prints failures and never throws, whatever the boolean.
     */
    public static synchronized void stop(boolean parm) {
        try {
            printerClass.getMethod("stop", boolean.class).invoke(printerInstance, parm);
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
     * The single-Bitmap overload; the remote method must take exactly one Bitmap.
     */
    public static synchronized void printLogo(Bitmap bitmap) throws CommonException
    {
        try {
            printerClass.getMethod("printLogo", Bitmap.class).invoke(printerInstance, bitmap);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * A null param is forwarded as is; getMethod still resolves the String overload because the
     * parameter types are given explicitly.
     */
    public static synchronized void printString(String param) throws CommonException
    {
        try {
            printerClass.getMethod("printString", String.class).invoke(printerInstance, param);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * length is forwarded separately from the array and is not compared with command.length here.
     */
    public static synchronized void sendCommand(byte[] command, int length) throws CommonException
    {
        try {
            printerClass.getMethod("sendCommand", byte[].class, int.class).invoke(printerInstance, command, length);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Resolves to a remote start(boolean), separate from start() and the Context overloads.
     */
    public static synchronized void start(boolean para) throws CommonException
    {
        try {
            printerClass.getMethod("start", boolean.class).invoke(printerInstance, para);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Prints failures only, like the other void stop overloads that catch everything.
     */
    public static synchronized void stop(Context context) {
        try {
            printerClass.getMethod("stop", Context.class).invoke(printerInstance, context);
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
     * pixels is forwarded unchanged alongside the bitmap; it is not checked against the bitmap's
     * size here.
     */
    public static synchronized void printLogo(Bitmap bitmap, int pixels) throws CommonException
    {
        try {
            printerClass.getMethod("printLogo", Bitmap.class, int.class).invoke(printerInstance, bitmap, pixels);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The caller's context is passed straight through to the loaded printer.
     */
    public static synchronized void start(Context context) throws CommonException
    {
        try {
            printerClass.getMethod("start", Context.class).invoke(printerInstance, context);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * Unlike the other stop overloads, this one throws mapped exceptions, so callers must handle
     * CommonException.
     */
    public static synchronized void stop(Context context, boolean parm) throws CommonException {
        try {
            printerClass.getMethod("stop", Context.class, boolean.class).invoke(printerInstance, context, parm);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }

    /**
     * The last start overload; it takes both the context and the flag, and its failures are mapped
     * like those of the other throwing wrappers.
     */
    public static synchronized void start(Context context, boolean para) throws CommonException
    {
        try {
            printerClass.getMethod("start", Context.class, boolean.class).invoke(printerInstance, context, para);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (InvocationTargetException e) {
            rethrowDeviceError(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
    }
}
