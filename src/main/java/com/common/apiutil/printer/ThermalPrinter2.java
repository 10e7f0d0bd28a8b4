/*
 * Drives a thermal printer through one set of synchronized calls, which go either to a local
 * NewUsbThermalPrinter or, by reflection, to a printer class loaded from a separately installed
 * service package. The constructor picks the path once. A system property, or the service app
 * being absent, selects the local printer; otherwise the constructor loads the service class and
 * builds an instance from a one-argument constructor. Nearly every public method checks usbPrinter
 * first. When usbPrinter is null, the method looks up a method of the same name and parameter
 * types on serviceClass and invokes it on serviceInstance. Failures of that reflective path become
 * library exceptions, and errors raised inside the service method are translated by
 * handleException.
 */
package com.common.apiutil.printer;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;

import com.common.apiutil.CommonException;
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

import com.common.apiutil.ErrorReporter;
import com.common.apiutil.ExceptionMatcher;
/**
 * The chosen backend lives in three public fields. After construction, either usbPrinter is set,
 * or usbPrinter is null and serviceClass and serviceInstance hold whatever the reflective setup
 * managed to create, which may be nothing. Every instance method is synchronized on this object,
 * so calls from different threads run one at a time. The constructor is not synchronized, and the
 * fields are public, so outside code can replace them.
 */
@Deprecated
public class ThermalPrinter2 {
	/** Printer code: OK */
	public static final int		CODE_PRINTER_OK = 0;
	/** Printer code: no paper */
	public static final int		CODE_PRINTER_NOPAPER = 241;		// no paper
	/** Printer code: cover opened */
	public static final int		CODE_PRINTER_COVER_OPENED = 242;	// cover opened
	/** Printer code: printer over heating */
	public static final int		CODE_PRINTER_OVER_HOT = 243;	// Printer is in over heating status.
	/** Printer code: other error */
	public static final int		CODE_PRINTER_ERR_UNKNOWN = 244;	// other error
	/**  Printer code: printer offline */
	public static final int		CODE_PRINTER_OFFLINE = 245;
	/**  Printer code: printer not found */
	public static final int		CODE_PRINTER_NOFOUND = 246;
	/**
	 * Continues the CODE_PRINTER_* series, where each code is CODE_PRINTER_ERR_BASE plus an
	 * offset: no paper is 240 + 1 = 241, and this paper cutting error is 240 + 7 = 247.
	 */
	public static final int		CODE_PRINTER_CUTPAPER_ERROR = 247;	// paper cutting command error
	public static final int		CODE_PRINTER_PAPER_WILL_OVER = 248;	// paper will be used out
	public static final int		CODE_PRINTER_DATA_COMMUNICATION_ERROR = 249;	// Communication error of print data.
	/**
	 * The base of the error codes above; the highest, CODE_PRINTER_DATA_COMMUNICATION_ERROR, is
	 * 240 + 9 = 249.
	 */
	public static final int		CODE_PRINTER_ERR_BASE = 240;

	public static final int		DIRECTION_FORWORD = 0;
	public static final int		DIRECTION_BACK = 1;

	/**
	 * Values for the walk argument of walkPaper, whose own doc names them: 0 walks a dot line and
	 * 1 walks by line.
	 */
	public static final int		WALK_DOTLINE = 0;
	public static final int		WALK_LINE = 1;

	/**
	 * A separate numbering from the CODE_PRINTER_* codes. STATUS_NO_PAPER is 1 while
	 * CODE_PRINTER_NOPAPER is 241, so a value from one set must not be compared with the other.
	 */
	public static final int		STATUS_OK = 0;
	public static final int		STATUS_NO_PAPER = 1;
	public static final int		STATUS_OVER_HEAT = 2;
	public static final int		STATUS_OVER_FLOW = 3;
	public static final int		STATUS_UNKNOWN = 4;

	/**
	 * Alignment values passed as algin to setAlgin and, one per column, in the algin arrays of the
	 * column methods; setAlgin's doc range of 0 to 2 covers exactly these three.
	 */
	public static final int		ALGIN_LEFT = 0;
	public static final int		ALGIN_MIDDLE = 1;
	public static final int		ALGIN_RIGHT = 2;

    /**
     * The local backend. When it is non-null, every wrapper except addSringOneLine and
     * addStringOneLine forwards to it and never touches the reflective fields.
     */
    public NewUsbThermalPrinter usbPrinter;
    /**
     * The class loaded through the service package's class loader. It is null when the local
     * backend was chosen, when the service app is not a system app, or when its package context
     * could not be made. Reflective calls on a null serviceClass throw NullPointerException, which
     * the wrappers rethrow as NoClassObjectsException.
     */
    public Class serviceClass;
    /**
     * The object that reflective calls are invoked on. It can be null while serviceClass is set:
     * for example, the first class loads but cannot be built, and the fallback class is not found.
     * Method.invoke on an instance method with a null target then throws NullPointerException, and
     * the wrappers again throw NoClassObjectsException.
     */
    public Object serviceInstance;

    /**
     * Chooses the backend from a system property, from whether the service app is installed, and
     * from the service app's flags. The constructor declares no exceptions. On the failures it
     * catches, it prints the stack trace or calls ErrorReporter.report() and leaves the reflective
     * fields null or only partly set, so a broken setup first shows as NoClassObjectsException
     * from a later printer call.
     */
    public ThermalPrinter2(Context context) {
        // Runs before any of the reflective class loading below.
        SystemUtil.releaseReflectionLimit();
        // An unset property reads as the empty default, which does not equal "1" and so falls
        // through to the next checks.
        String printerType = SystemUtil.getProperty("persist.printersdk.type", "");
        // The value "1" forces the local printer even when the service app is installed; the null
        // check also guards against a getProperty that returns null.
        if (printerType != null && "1".equals(printerType)) {
            this.usbPrinter = new NewUsbThermalPrinter(context);
        } else if (!SystemUtil.isInstallServiceApk()) {
            this.usbPrinter = new NewUsbThermalPrinter(context);
        } else {
            // The printer is driven by the service app, whose class is loaded through reflection.
            Context serviceContext;
            try {
                // getApplicationInfo throws NameNotFoundException when the service package is not
                // installed; the catch below handles it.
                ApplicationInfo serviceInfo = context.getPackageManager().getApplicationInfo("com.common.service", 0);
                // A service package without the system flag is rejected. The constructor returns
                // with usbPrinter, serviceClass and serviceInstance all null, so later calls throw
                // NoClassObjectsException, and stop only prints it.
                if ((serviceInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    return;
                }
                // CONTEXT_INCLUDE_CODE lets this context's class loader load the service package's
                // classes, which the next block depends on. CONTEXT_IGNORE_SECURITY skips the
                // security check on loading that code.
                serviceContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            } catch (PackageManager.NameNotFoundException e) {
                // A missing package also returns with no backend, the same outcome as a non-system
                // service app.
                e.printStackTrace();
                return;
            } catch (NullPointerException e) {
                // A NullPointerException here, such as from a null context, is reported, and the
                // constructor returns with no backend.
                ErrorReporter.report();
                return;
            }
            try {
                // Loads the primary service printer class. Any exception from here through
                // newInstance, including a missing class, sends control to the fallback class name
                // below.
                this.serviceClass = serviceContext.getClassLoader().loadClass("com.common.service.printer.UsbThermalPrinter");
                // Picks the first declared constructor with exactly one parameter; the loop breaks
                // as soon as it finds one. If none has one parameter, constructor is left as the
                // last one examined, and newInstance(context) throws IllegalArgumentException for
                // the wrong argument count. With no declared constructors at all, constructor
                // stays null and newInstance throws NullPointerException. The generic catch
                // handles both cases.
                Constructor constructor = null;
                Constructor[] constructors = this.serviceClass.getDeclaredConstructors();

                int i;
                for (i = 0; i < constructors.length; ++i) {
                    constructor = constructors[i];
                    Type[] parameterTypes = constructor.getGenericParameterTypes();
                    if (parameterTypes.length == 1) {
                        break;
                    }
                }

                // Passes the caller's context, not the service package context, as the one
                // argument. A one-parameter constructor that does not accept a Context throws
                // IllegalArgumentException here, which is handled by the fallback.
                this.serviceInstance = constructor.newInstance(context);
            } catch (Exception ex) {
                // Fall back to the older class name of the service printer.
                try {
                    // The fallback class, tried after any failure in the first attempt.
                    // serviceClass is overwritten only if this load succeeds; otherwise it keeps
                    // the first class, if that loaded, and serviceInstance stays null.
                    this.serviceClass = serviceContext.getClassLoader().loadClass("com.telpo.tps550.api.printer.UsbThermalPrinter");
                    // Runs the same one-parameter constructor search as the first attempt, on the
                    // fallback class.
                    Constructor constructor = null;
                    Constructor[] constructors = this.serviceClass.getDeclaredConstructors();

                    int i;
                    for (i = 0; i < constructors.length; ++i) {
                        constructor = constructors[i];
                        Type[] parameterTypes = constructor.getGenericParameterTypes();
                        if (parameterTypes.length == 1) {
                            break;
                        }
                    }

                    this.serviceInstance = constructor.newInstance(context);
                } catch (ClassNotFoundException e) {
                    // If the fallback class is missing too, only the trace is printed.
                    // Construction still completes, and the failure shows up at the first printer
                    // call.
                    e.printStackTrace();
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                } catch (InstantiationException e) {
                    e.printStackTrace();
                } catch (InvocationTargetException e) {
                    e.printStackTrace();
                } catch (NullPointerException e) {
                    // A NullPointerException, such as from a class with no declared constructors,
                    // is reported through ErrorReporter instead of being printed.
                    ErrorReporter.report();
                }
            }
        }
    }

	/**
	 * Sends a raw command byte array. The local path returns the local printer's byte result. The
	 * service path discards the invoked method's return value and returns 0 whenever the call
	 * completes.
	 */
	public  synchronized byte EscPosCommandExe(byte[] order) throws CommonException{
        if (usbPrinter != null){
            return usbPrinter.EscPosCommandExe(order);
        }else {
            try {
                // getMethod finds only public methods, matched by name and exact parameter types.
                // A service class with no public EscPosCommandExe(byte[]) throws
                // NoSuchMethodException, which is reported as InternalErrorException.
                Method method = serviceClass.getMethod("EscPosCommandExe", byte[].class);
                // The byte array reaches the service as a single argument, because a byte[] is not
                // an Object[] and so is not spread into invoke's varargs.
                method.invoke(serviceInstance, order);
                return 0;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                // IllegalAccessException means the method that was found cannot be called from
                // here. It becomes InternalErrorException, and the original is only printed.
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                // InvocationTargetException wraps whatever the service method itself threw.
                // handleException always throws, so control never continues past this call.
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                // Caught when serviceClass or serviceInstance is null. A NullPointerException
                // thrown inside the service method arrives wrapped in InvocationTargetException
                // instead, so this catch only sees failures of the lookup or of invoke itself.
                throw new NoClassObjectsException();
            }
        }
        // No path that completes normally reaches this line, because handleException always
        // throws; it exists so the method compiles.
        return 0;
	}

    // Maps an exception thrown by the service printer to the matching local exception.
    public final void handleException(InvocationTargetException e) throws CommonException {

        // Tests the wrapped exception against each key in order and throws on the first match, so
        // the order decides the result if more than one key would match. Every branch throws, and
        // the method never returns normally.
        if (ExceptionMatcher.matches(e, "NoPaper")) {
            throw new NoPaperException();
        }else if (ExceptionMatcher.matches(e, "OverHeat")) {
            throw new OverHeatException();
        }else if (ExceptionMatcher.matches(e, "BlackBlock")) {
            throw new BlackBlockNotFoundException();
        }else if (ExceptionMatcher.matches(e, "LowPower")) {
            throw new LowPowerException();
        }else if (ExceptionMatcher.matches(e, "Timeout")) {
            throw new TimeoutException();
        }else if (ExceptionMatcher.matches(e, "InvalidParameter")) {
            // Unlike the other branches, this throws the unchecked IllegalArgumentException, which
            // is not a CommonException, so callers that catch only CommonException do not see it
            // there.
            throw new IllegalArgumentException();
        }else if (ExceptionMatcher.matches(e, "DeviceNotFound")) {
            throw new DeviceNotFoundException();
        }else if (ExceptionMatcher.matches(e, "DeviceNotOpen")) {
            throw new DeviceNotOpenException();
        }else if (ExceptionMatcher.matches(e, "DeviceAlreadyOpen")) {
            throw new DeviceAlreadyOpenException();
        }else if (ExceptionMatcher.matches(e, "NotSupportYet")) {
            throw new NotSupportYetException();
        }else if (ExceptionMatcher.matches(e, "InternalError")) {
            throw new InternalErrorException();
        }else if (ExceptionMatcher.matches(e, "DeviceTransmitData")) {
            throw new DeviceTransmitDataException();
        }else if (ExceptionMatcher.matches(e, "FontError")) {
            throw new FontErrorException();
        }else {
            // An error that matches no key becomes a CommonException created without arguments, so
            // callers see only its type.
            throw new CommonException();
        }
    }

	/**
	 * Follows the same dispatch as EscPosCommandExe: a direct call when usbPrinter is set,
	 * otherwise a lookup of addBox(int). The int is boxed to Integer for invoke, and invoke
	 * unboxes it to match int.class.
	 */
	public synchronized void addBox(int len) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.addBox(len);
        }else {
            try {
                Method method = serviceClass.getMethod("addBox", int.class);
                method.invoke(serviceInstance, len);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * The three arrays are parallel, one entry per column, and targetLen is passed alongside them.
	 * The lookup uses the exact types String[], int[], int[] and int.
	 */
	public synchronized void addColumnsString(String[] content,int[] percent,int[] algin,int targetLen) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.addColumnsString(content,percent,algin,targetLen);
        }else {
            try {
                Method method = serviceClass.getMethod("addColumnsString", String[].class, int[].class,int[].class,int.class);
                // content is a String[] and therefore an Object[]. It stays one argument only
                // because other arguments follow it in the varargs call; passed alone, it would be
                // spread into separate arguments.
                method.invoke(serviceInstance, content,percent, algin,targetLen);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
               handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * The Bitmap is passed to either backend as given, and the service method must take a
	 * parameter of exactly Bitmap.class for the lookup to succeed.
	 */
	public synchronized void addImageForContinuousPrint(Bitmap bitmap) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.addImageForContinuousPrint(bitmap);
        }else {
            try {
                Method method = serviceClass.getMethod("addImageForContinuousPrint", Bitmap.class);
                method.invoke(serviceInstance, bitmap);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * content is forwarded unchanged, null included, to whichever backend is active. Any error the
	 * service method raises comes back through handleException.
	 */
	public synchronized void addString(String content) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.addString(content);
        }else {
            try {
                Method method = serviceClass.getMethod("addString", String.class);
                method.invoke(serviceInstance, content);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * Arguments go in the order indent, then content, both in the local call and in the reflective
	 * (int, String) lookup.
	 */
	public synchronized void addStringOffset(int indent,String content) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.addStringOffset(indent,content);
        }else {
            try {
                Method method = serviceClass.getMethod("addStringOffset", int.class, String.class);
                method.invoke(serviceInstance, indent, content);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * Does not check usbPrinter, so this wrapper always takes the reflective path and calls the
	 * service method named addSringOneLine. With no service backend, serviceClass is null and the
	 * call throws NoClassObjectsException.
	 */
	@Deprecated
	public synchronized void addSringOneLine(String content) throws CommonException {
		try {
			Method method = serviceClass.getMethod("addSringOneLine", String.class);
			method.invoke(serviceInstance, content);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new InternalErrorException();
		} catch (InvocationTargetException e) {
			handleException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }

	}
	/**
	 * Looks up the service method under the spelling addSringOneLine, so it reaches the same
	 * method as the deprecated wrapper above. Like that wrapper, it always uses reflection and
	 * ignores usbPrinter.
	 */
	public synchronized void addStringOneLine(String content) throws CommonException {
		try {
			Method method = serviceClass.getMethod("addSringOneLine", String.class);
			method.invoke(serviceInstance, content);
		} catch (IllegalAccessException e) {
			e.printStackTrace();
			throw new InternalErrorException();
		} catch (InvocationTargetException e) {
			handleException(e);
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			throw new InternalErrorException();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }
	}

	/**
	 * The boolean is boxed to Boolean for invoke and matched against boolean.class at lookup, so
	 * the service method must take a primitive boolean.
	 */
	public synchronized void autoBreakSet(boolean value) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.autoBreakSet(value);
        }else {
            try {
                Method method = serviceClass.getMethod("autoBreakSet", boolean.class);
                method.invoke(serviceInstance, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**Check printer status.
	 */
	public synchronized int checkStatus() throws CommonException {
        // The local path returns the local printer's status unchanged. The service result is cast
        // to Integer and unboxed inside the try. A null result therefore throws
        // NullPointerException, reported as NoClassObjectsException. A result of another type
        // throws ClassCastException, which none of the catches here handle.
        if (usbPrinter != null){
            return usbPrinter.checkStatus();
        }else {
            try {
                Method method = serviceClass.getMethod("checkStatus");
                Object result = method.invoke(serviceInstance);
                return (Integer) result;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
		// Not reached, since handleException always throws; CODE_PRINTER_ERR_UNKNOWN (244) only
		// gives the compiler a value to return.
		return CODE_PRINTER_ERR_UNKNOWN;
	}

	/**
	 * Takes no arguments, so the lookup is by name alone, with an empty parameter list.
	 */
	public synchronized void clearPrintCache() throws CommonException {
        if (usbPrinter != null){
            usbPrinter.clearPrintCache();
        }else {
            try {
                Method method = serviceClass.getMethod("clearPrintCache");
                method.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}



	/**
	 * Same dispatch with no arguments; a service class without a public no-argument clearString
	 * gives InternalErrorException.
	 */
	public synchronized void clearString() throws CommonException {
        if (usbPrinter != null){
            usbPrinter.clearString();
        }else {
            try {
                Method method = serviceClass.getMethod("clearString");
                method.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }

        }
	}

	/**
	 * Same no-argument dispatch; errors from the service side come back as the exceptions chosen
	 * by handleException.
	 */
	public synchronized void continuePrintString() throws CommonException {
        if (usbPrinter != null){
            usbPrinter.continuePrintString();
        }else {
            try {
                Method method = serviceClass.getMethod("continuePrintString");
                method.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * Forwards with no arguments, like the other no-argument wrappers.
	 */
	public synchronized void endLine() throws CommonException {
        if (usbPrinter != null){
            usbPrinter.endLine();
        }else {
            try {
                Method method = serviceClass.getMethod("endLine");
                method.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * The horizontal scale comes first and the vertical scale second, both in the local call and
	 * in the reflective (int, int) lookup and argument list.
	 */
	public synchronized void enlargeFontSize(int xscale,int yscale) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.enlargeFontSize(xscale,yscale);
        }else {
            try {
                Method method = serviceClass.getMethod("enlargeFontSize", int.class, int.class);
                method.invoke(serviceInstance, xscale, yscale);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * A null result from the service method is returned as null. A result that is not a String
	 * throws ClassCastException, which is not caught here.
	 */
	public synchronized String getEscposVersion() throws CommonException {
        if (usbPrinter != null){
            return usbPrinter.getEscposVersion();
        }else {
            try {
                Method method = serviceClass.getMethod("getEscposVersion");
                Object result = method.invoke(serviceInstance);
                return (String) result;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
		// Not reached, for the same reason as in checkStatus; the literal only satisfies the
		// compiler.
		return "1.0";
	}

	/**
	 * Unboxes the service result like checkStatus, so a null result ends as
	 * NoClassObjectsException.
	 */
	public synchronized int getNumberOfPrintedLines() throws CommonException {
        if (usbPrinter != null){
            return usbPrinter.getNumberOfPrintedLines();
        }else {
            try {
                Method method = serviceClass.getMethod("getNumberOfPrintedLines");
                Object result = method.invoke(serviceInstance);
                return (Integer) result;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
		// Only reached if handleException returned, which it never does.
		return 0;
	}

	/**
	 * Uses the same Integer cast and unboxing as the other int getters; a null from the service
	 * method becomes NoClassObjectsException.
	 */
	public synchronized int getPrintedSegmentCount() throws CommonException {
        if (usbPrinter != null){
            return usbPrinter.getPrintedSegmentCount();
        }else {
            try {
                Method method = serviceClass.getMethod("getPrintedSegmentCount");
                Object result = method.invoke(serviceInstance);
                return (Integer) result;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
		return 0;
	}

	/**
	 * As with getEscposVersion, a null String from the service method passes through to the caller
	 * unchanged.
	 */
	public synchronized String getVersion() throws CommonException {
        if (usbPrinter != null){
           return usbPrinter.getVersion();
        }else {
            try {
                Method method = serviceClass.getMethod("getVersion");
                Object result = method.invoke(serviceInstance);
                return (String) result;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
		return "1.0";
	}

	/**
	 * Returns the backend's int as it is, not a boolean, so callers must interpret the number
	 * themselves.
	 */
	public synchronized int hasPendingPrintData() throws CommonException {
        if (usbPrinter != null){
           return usbPrinter.hasPendingPrintData();
        }else {
            try {
                Method method = serviceClass.getMethod("hasPendingPrintData");
                Object result = method.invoke(serviceInstance);
                return (Integer) result;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
		return 0;
	}

	/**
	 * Reads the setting written by setAutoAdjGray, from the same backend.
	 */
	public synchronized boolean isAutoAdjGray() throws CommonException {
        if (usbPrinter != null){
           return usbPrinter.isAutoAdjGray();
        }else {
            try {
                Method method = serviceClass.getMethod("isAutoAdjGray");
                Object result = method.invoke(serviceInstance);
                // Boolean.TRUE.equals maps a null or non-Boolean result to false instead of
                // throwing, unlike the Integer casts in the int getters.
                return Boolean.TRUE.equals(result);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
		return false;
	}

	/**
	 * The String goes to the backend as given, and the Integer result is unboxed; a null result
	 * becomes NoClassObjectsException.
	 */
	public synchronized int measureText(String str) throws CommonException {
        if (usbPrinter != null){
            return usbPrinter.measureText(str);
        }else {
            try {
                Method method = serviceClass.getMethod("measureText", String.class);
                Object result = method.invoke(serviceInstance, str);
                return (Integer) result;
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
		return 0;
	}

	/**
	 * No-argument dispatch; the call is not retried on any failure.
	 */
	public synchronized void paperCut() throws CommonException {
        if (usbPrinter != null){
           usbPrinter.paperCut();
        }else {
            try {
                Method method = serviceClass.getMethod("paperCut");
                method.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * @param algin align of each column: ALGIN_LEFT, ALGIN_MIDDLE or ALGIN_RIGHT
	 */
	public synchronized void printColumnsString(String[] content,int[] percent,int[] algin,int targetLen) throws CommonException {
        // Same parallel-array layout as addColumnsString, with algin entries taken from the
        // ALGIN_* values.
        if (usbPrinter != null){
            usbPrinter.printColumnsString(content,percent,algin,targetLen);
        }else {
            try {
                // The exact types String[], int[], int[] and int must match the service method, or
                // the call fails with InternalErrorException.
                Method method = serviceClass.getMethod("printColumnsString", String[].class, int[].class,int[].class,int.class);
                method.invoke(serviceInstance, content,percent, algin,targetLen);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
               handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * @param bitmap: the logo to be print
	 */
	public synchronized void printLogo(Bitmap bitmap,boolean isSaveToFlash) throws CommonException {
        // The Bitmap and the flash flag are forwarded in that order to either backend.
        if (usbPrinter != null){
            usbPrinter.printLogo(bitmap,isSaveToFlash);
        }else {
            try {
                Method method = serviceClass.getMethod("printLogo", Bitmap.class, boolean.class);
                method.invoke(serviceInstance, bitmap, isSaveToFlash);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
 	}

	/**
	 * This overload takes isSaveToFlash; the one below does not. Each looks up the service
	 * overload with its own parameter list, so a service class that has only one of them makes the
	 * other wrapper throw InternalErrorException.
	 */
	public synchronized void printLogoRaw(byte[] bitmap_buf,int width,int height,boolean isSaveToFlash) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.printLogoRaw(bitmap_buf,width, height,isSaveToFlash);
        }else {
            try {
                Method method = serviceClass.getMethod("printLogoRaw", byte[].class,int.class,int.class,boolean.class);
                // The byte array is one element among several varargs, so it reaches the service
                // as a single argument.
                method.invoke(serviceInstance, bitmap_buf,width,height,isSaveToFlash);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}
	
	/**
	 * The three-argument overload; on the service path it matches only printLogoRaw(byte[], int,
	 * int).
	 */
	public synchronized void printLogoRaw(byte[] bitmap_buf,int width,int height) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.printLogoRaw(bitmap_buf,width, height);
        }else {
            try {
                Method method = serviceClass.getMethod("printLogoRaw", byte[].class,int.class,int.class);
                method.invoke(serviceInstance, bitmap_buf,width,height);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}


	/**
	 * No-argument dispatch, like printString below.
	 */
	public synchronized void printPendingData() throws CommonException {
        if (usbPrinter != null){
            usbPrinter.printPendingData();
        }else {
            try {
                Method method = serviceClass.getMethod("printPendingData");
                method.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * Forwards with no arguments; any failure raised by the service method goes through
	 * handleException.
	 */
	public synchronized void printString() throws CommonException {
        if (usbPrinter != null){
            usbPrinter.printString();
        }else {
            try {
                Method method = serviceClass.getMethod("printString");
                method.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * Three ints are forwarded in the order content, word, walk and looked up as (int, int, int).
	 */
	public synchronized void printStringAndWalk(int content,int word,int walk) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.printStringAndWalk(content,word,walk);
        }else {
            try {
                Method method = serviceClass.getMethod("printStringAndWalk", int.class, int.class,int.class);
                method.invoke(serviceInstance, content,word,walk);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * No-argument dispatch; on the service path this resets whatever state the service instance
	 * keeps, not this wrapper's fields.
	 */
	public synchronized void reset() throws CommonException {
        if (usbPrinter != null){
            usbPrinter.reset();
        }else {
            try {
                Method method = serviceClass.getMethod("reset");
                method.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * index comes before sensitivity in both the local call and the reflective argument list.
	 */
	public synchronized void searchMark(int index, int sensitivity) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.searchMark(index,sensitivity);
        }else {
            try {
                Method method = serviceClass.getMethod("searchMark", int.class, int.class);
                method.invoke(serviceInstance,index,sensitivity);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * @param algin: [0 - 2]
	 */
	public synchronized void setAlgin(int algin) throws CommonException {
		// The value is forwarded without a range check here; the doc range of 0 to 2 matches the
		// ALGIN_* values.
		if (usbPrinter != null){
            usbPrinter.setAlgin(algin);
        }else {
            try {
                Method method = serviceClass.getMethod("setAlgin", int.class);
                method.invoke(serviceInstance, algin);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * The int is forwarded as given, with no check in this wrapper.
	 */
	public synchronized void setAlgorithm(int value) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.setAlgorithm(value);
        }else {
            try {
                Method method = serviceClass.getMethod("setAlgorithm", int.class);
                method.invoke(serviceInstance, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * Writes the setting that isAutoAdjGray reads back from the same backend.
	 */
	public synchronized void setAutoAdjGray(boolean value) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.setAutoAdjGray(value);
        }else {
            try {
                Method method = serviceClass.getMethod("setAutoAdjGray", boolean.class);
                method.invoke(serviceInstance, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * The boolean is forwarded and, on the service path, boxed for invoke.
	 */
	public synchronized void setBold(boolean value) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.setBold(value);
        }else {
            try {
                Method method = serviceClass.getMethod("setBold", boolean.class);
                method.invoke(serviceInstance, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * The size value is passed as given; neither path checks or clamps it in this class.
	 */
	public synchronized void setFontSize(int value) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.setFontSize(value);
        }else {
            try {
                Method method = serviceClass.getMethod("setFontSize", int.class);
                method.invoke(serviceInstance, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * setGray and setSystemGray are separate methods on the backend, each looked up under its own
	 * name.
	 */
	public synchronized void setGray(int value) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.setGray(value);
        }else {
            try {
                Method method = serviceClass.getMethod("setGray", int.class);
                method.invoke(serviceInstance, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * @param value: true/false
	 */
	public synchronized void setHighlight(boolean value) throws CommonException {
        // Same single-boolean dispatch as setBold.
        if (usbPrinter != null){
            usbPrinter.setHighlight(value);
        }else {
            try {
                Method method = serviceClass.getMethod("setHighlight", boolean.class);
                method.invoke(serviceInstance, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * @param value: true/false
	 */
	public synchronized void setItalic(boolean value) throws CommonException {
        // Same single-boolean dispatch as setHighlight.
        if (usbPrinter != null){
            usbPrinter.setItalic(value);
        }else {
            try {
                Method method = serviceClass.getMethod("setItalic", boolean.class);
                method.invoke(serviceInstance, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * left is forwarded as given and matched as int on the service path.
	 */
	public synchronized void setLeftIndent(int left) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.setLeftIndent(left);
        }else {
            try {
                Method method = serviceClass.getMethod("setLeftIndent", int.class);
                method.invoke(serviceInstance, left);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * @param   dots: the line distance in dots
       */
	public synchronized void setLineSpace(int dots) throws CommonException {
        // dots is forwarded without any conversion in either path.
        if (usbPrinter != null){
            usbPrinter.setLineSpace(dots);
        }else {
            try {
                Method method = serviceClass.getMethod("setLineSpace", int.class);
                method.invoke(serviceInstance, dots);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * Same single-boolean dispatch as the other style setters.
	 */
	public synchronized void setMonoSpace(boolean value) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.setMonoSpace(value);
        }else {
            try {
                Method method = serviceClass.getMethod("setMonoSpace", boolean.class);
                method.invoke(serviceInstance, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}
	
	/**
	 * level and password are forwarded as given; this wrapper neither checks nor keeps them.
	 */
	public synchronized void setPrintAuthLevel(int level, String password) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.setPrintAuthLevel(level, password);
        }else {
            try {
                Method method = serviceClass.getMethod("setPrintAuthLevel", int.class, String.class);
                method.invoke(serviceInstance, level, password);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * Looked up by its own name, separately from setGray.
	 */
	public synchronized void setSystemGray(int systemgray) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.setSystemGray(systemgray);
        }else {
            try {
                Method method = serviceClass.getMethod("setSystemGray", int.class);
                method.invoke(serviceInstance, systemgray);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * height is forwarded unchanged and matched as int.
	 */
	public synchronized void setTextSize(int height) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.setTextSize(height);
        }else {
            try {
                Method method = serviceClass.getMethod("setTextSize", int.class);
                method.invoke(serviceInstance, height);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * @param value: true/false
	 */
	public synchronized void setThripleHeight(boolean value) throws CommonException {
        // Same single-boolean dispatch; the service method must be named setThripleHeight exactly
        // as spelled here.
        if (usbPrinter != null){
            usbPrinter.setThripleHeight(value);
        }else {
            try {
                Method method = serviceClass.getMethod("setThripleHeight", boolean.class);
                method.invoke(serviceInstance, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * @param value: true/false
	 */
	public synchronized void setUnderline(boolean value) throws CommonException {
        // Same single-boolean dispatch as the other style setters.
        if (usbPrinter != null){
            usbPrinter.setUnderline(value);
        }else {
            try {
                Method method = serviceClass.getMethod("setUnderline", boolean.class);
                method.invoke(serviceInstance, value);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * The int overload of start; the String overload at the end of the class looks up a different
	 * service method.
	 */
	public synchronized void start(int size) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.start(size);
        }else {
            try {
                Method method = serviceClass.getMethod("start", int.class);
                method.invoke(serviceInstance, size);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * Starts continuous printing.
	 */
	public synchronized void startContinuousPrint() throws CommonException {
        // No-argument dispatch; it changes only the backend's state, not this wrapper's.
        if (usbPrinter != null){
            usbPrinter.startContinuousPrint();
        }else {
            try {
                Method method = serviceClass.getMethod("startContinuousPrint");
                method.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * Declares no exceptions. Every failure on the service path, including a missing backend and
	 * errors thrown by the service method, is printed, and the method then returns normally.
	 */
	public synchronized void stop() {
        if (usbPrinter != null){
            usbPrinter.stop();
        }else {
            try {
                Method method = serviceClass.getMethod("stop");
                method.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                // Errors raised inside the service method are printed here rather than passed to
                // handleException.
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // Builds a NoClassObjectsException only to print its trace, where the other
                // wrappers throw it.
                new NoClassObjectsException().printStackTrace();
            }
        }
	}

	/**
	 * @param walk: WALK_DOTLINE (walk a dot line) or WALK_LINE (walk by line)
	 */
	public synchronized void walkPaper(int walk) throws CommonException {
        // walk should be WALK_DOTLINE or WALK_LINE; the value is forwarded without a check.
        if (usbPrinter != null){
            usbPrinter.walkPaper(walk);
        }else {
            try {
                Method method = serviceClass.getMethod("walkPaper", int.class);
                method.invoke(serviceInstance, walk);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}

	/**
	 * The lookup by String.class selects the service's start(String), distinct from the start(int)
	 * used by the other overload.
	 */
	public synchronized void start(String file_name) throws CommonException {
        if (usbPrinter != null){
            usbPrinter.start(file_name);
        }else {
            try {
                Method method = serviceClass.getMethod("start", String.class);
                method.invoke(serviceInstance, file_name);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (InvocationTargetException e) {
                handleException(e);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
                throw new InternalErrorException();
            } catch (NullPointerException e) {
                throw new NoClassObjectsException();
            }
        }
	}
}
