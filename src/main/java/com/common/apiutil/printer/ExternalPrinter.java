/*
 * Forwards printer commands to a system service fetched from the stored Context under the name
 * "extprint", calling the service manager's methods only through reflection. Each public method
 * follows the same steps on every call: load the manager class by its full name, fetch the service
 * object, look up a method with the same name and exact parameter types, and invoke it with the
 * caller's arguments. Nothing is cached between calls, and the context is the only state the
 * methods share. When the invoke step fails, the exception is printed; int and long methods then
 * return -1, String methods null, and void methods return normally. All methods are synchronized
 * on the instance.
 */
package com.common.apiutil.printer;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Each public method is a thin reflective wrapper with the same lookup-and-invoke steps. Because
 * they are all synchronized on this object, calls through one instance never overlap. Separate
 * instances do not share that lock.
 */
public class ExternalPrinter {

    /**
     * Read again on every call to fetch the "extprint" service, so assigning a different context
     * changes which service later calls reach. It is public and not final, so any code holding the
     * instance can replace it.
     */
    public Context context;

    /**
     * Stores the context as given, with no check. If the context is null, every method throws a
     * NullPointerException at its getSystemService call.
     */
    public ExternalPrinter(Context context) {
        this.context = context;
    }

    /**
     * Appends text by invoking the manager's addString(String) on the service. The string is
     * passed through unchanged, including null. Exceptions from the invoke step are printed and
     * swallowed, so the caller cannot tell whether the text was accepted.
     */
    public synchronized void addString(String str) {

        Class managerClass = null;
        try {
            // The class is resolved by its full name at run time, so this code has no compile-time
            // dependency on the manager type. The name must match exactly, or the lookup fails.
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            // A failed lookup is only printed. managerClass stays null, and the getMethod call below
            // then dereferences it, so a NullPointerException leaves this method.
            e.printStackTrace();
        }

        // The name passed is not one of Context's declared service constants, so Android lint's
        // WrongConstant check is suppressed here. The returned object is the receiver for the
        // reflective call below.
        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            // getMethod finds only public methods, including inherited ones, and matches the
            // parameter types exactly. A manager method taking CharSequence instead of String
            // would therefore not be found.
            method = managerClass.getMethod("addString", String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            // invoke wraps anything that addString itself throws in an InvocationTargetException.
            // A receiver or argument that does not fit the method's signature gives an
            // IllegalArgumentException, and an inaccessible method gives an
            // IllegalAccessException. All three are printed and then dropped.
            method.invoke(service, str);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Same steps as addString, but it resolves addStringOffset(int, String). The int is boxed for
     * invoke and unboxed again to match the primitive parameter, so offset reaches the service
     * unchanged, for example 12 arrives as 12. No range check is made on offset here.
     */
    public synchronized void addStringOffset(int offset, String str) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("addStringOffset", int.class, String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, offset, str);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes both arrays to the manager's bmpConvertTo256 and returns its result. The service
     * receives the same array references, so any bytes it writes into target are visible to the
     * caller afterwards.
     */
    public synchronized long bmpConvertTo256(byte[] source, byte[] target) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("bmpConvertTo256", byte[].class, byte[].class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            // Casting the Object result to long requires the service to return a boxed Long. A
            // result boxed as any other type raises a ClassCastException, which none of the catch
            // clauses handle.
            return (long) method.invoke(service, source, target);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Reached only after one of the caught invoke exceptions. A caller cannot tell this -1
        // from a -1 that the service itself returned.
        return -1;
    }

    /**
     * Forwards the string to the manager's checkPrintAuth and discards any result. Because the
     * return type here is void, any value the service method produces is not visible to callers.
     */
    public synchronized void checkPrintAuth(String str) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("checkPrintAuth", String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, str);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the manager's checkStatus value, unboxed from an Integer. If invocation fails, -1 is
     * returned instead. getStatus resolves the same manager method, so both wrappers reach one
     * call.
     */
    public synchronized int checkStatus() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("checkStatus");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            // The (int) cast unboxes the result, so the service method must return an Integer. Any
            // other boxed type raises a ClassCastException, which is not caught here.
            return (int) method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Invokes the manager's no-argument clearKey and returns its int result. An invoke failure
     * gives -1, which shares its value with any -1 the service might return.
     */
    public synchronized int clearKey() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("clearKey");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            return (int) method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Calls the manager's closeDevice and passes back its int code unchanged. A reflective failure
     * during invoke is printed and mapped to -1.
     */
    public synchronized int closeDevice() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("closeDevice");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            return (int) method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Passes width, height and the byte array to the manager's drawBmp256 and returns its int
     * result. Nothing here checks that data's length fits width and height; the values go through
     * exactly as given.
     */
    public synchronized int drawBmp256(int width, int height, byte[] data) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            // The parameter list int, int, byte[] must match the manager's declaration in order.
            // Swapping it, for example to byte[], int, int, makes the lookup fail.
            method = managerClass.getMethod("drawBmp256", int.class, int.class, byte[].class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            return (int) method.invoke(service, width, height, data);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Invokes the manager's no-argument endLine. Like the other void wrappers, it reports nothing
     * to the caller, and a failed invoke only leaves a printed stack trace.
     */
    public synchronized void endLine() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("endLine");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends two int scale factors in the order width then height to the manager's enlargeFontSize.
     * Both are boxed for invoke and unboxed to the declared primitive parameters without any range
     * check.
     */
    public synchronized void enlargeFontSize(int widthScale, int heightScale) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("enlargeFontSize", int.class, int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, widthScale, heightScale);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the string from the manager's getAppVersion. str starts as null and is assigned only
     * if invoke succeeds, so null comes back on a caught failure. A successful call that returns
     * null looks the same to the caller.
     */
    public synchronized String getAppVersion() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("getAppVersion");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        String str = null;
        try {
            // The cast to String requires the service to return a String or null. Any other type
            // raises a ClassCastException, which the catch clauses do not cover.
            str = (String) method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Follows the same pattern as getAppVersion, but resolves getBootloaderVersion. The result is
     * null either when invoke fails or when the service itself returns null.
     */
    public synchronized String getBootloaderVersion() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("getBootloaderVersion");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        String str = null;
        try {
            str = (String) method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return str;
    }

    /**
     * Returns the manager's getKey result as an int, or -1 when one of the caught invoke
     * exceptions occurs.
     */
    public synchronized int getKey() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("getKey");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            return (int) method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Looks up checkStatus rather than a method named getStatus, so it returns exactly what
     * checkStatus() returns, including -1 on an invoke failure.
     */
    public synchronized int getStatus() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("checkStatus");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            return (int) method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Returns the manager's isEmptyKey result unboxed to int. The caller gets the service's raw
     * integer code, or -1 after a caught invoke failure.
     */
    public synchronized int isEmptyKey() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("isEmptyKey");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            return (int) method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Invokes the manager's loadKernel with no arguments and returns its int code, or -1 after a
     * caught invoke exception.
     */
    public synchronized int loadKernel() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("loadKernel");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            return (int) method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Passes a single int to the manager's measureText. Because this wrapper is void, any value
     * the service method returns is dropped.
     */
    public synchronized void measureText(int value) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("measureText", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards port and baud rate to the manager's openDevice in that order and returns its int
     * code. For example, openDevice(1, 115200) invokes the service method with 1 and 115200
     * unchanged. An invoke failure returns -1.
     */
    public synchronized int openDevice(int port, int baudRate) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("openDevice", int.class, int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            return (int) method.invoke(service, port, baudRate);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Passes the Bitmap and the center flag to the manager's printLogo. The bitmap reference goes
     * through as given, and the boolean is boxed for invoke and unboxed to match the primitive
     * parameter.
     */
    public synchronized void printLogo(Bitmap bitmap, boolean center) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            // Bitmap.class must be the exact declared parameter type. A manager method declared
            // with a supertype of Bitmap would not be found.
            method = managerClass.getMethod("printLogo", Bitmap.class, boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, bitmap, center);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Calls the manager's no-argument printString. Whatever it does with previously added text,
     * this wrapper returns nothing and prints any invoke exception.
     */
    public synchronized void printString() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("printString");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes the manager's reset with no arguments. A failure is only printed, so callers get no
     * sign of whether the reset happened.
     */
    public synchronized void reset() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("reset");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends mode and distance, in that order, to the manager's searchMark. Both values pass
     * through without validation.
     */
    public synchronized void searchMark(int mode, int distance) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("searchMark", int.class, int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, mode, distance);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the alignment int to the manager method named setAlgin. Both the lookup name and
     * this method's name are spelled that way, so renaming either side breaks the match.
     */
    public synchronized void setAlgin(int align) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setAlgin", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, align);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the int to the manager's setAlgorithm, unchanged and without a range check.
     */
    public synchronized void setAlgorithm(int algorithm) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setAlgorithm", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, algorithm);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the int result of the manager's setBeep for the given mode. A caught invoke failure
     * maps to -1.
     */
    public synchronized int setBeep(int mode) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setBeep", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            return (int) method.invoke(service, mode);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Forwards the bold flag to the manager's setBold. The lookup needs a primitive boolean
     * parameter; a method declared with Boolean would not match.
     */
    public synchronized void setBold(boolean bold) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setBold", boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, bold);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the size to the manager's setFontSize. setTextSize takes the same int type but
     * resolves a different manager method, so the two are separate calls.
     */
    public synchronized void setFontSize(int size) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setFontSize", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, size);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the gray value to the manager's setGray, with no range check here.
     */
    public synchronized void setGray(int gray) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setGray", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, gray);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the italic flag to the manager's setItalic, resolved with a primitive boolean
     * parameter.
     */
    public synchronized void setItalic(boolean italic) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setItalic", boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, italic);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the manager's setLed result for the given state. A caught invoke failure gives -1,
     * the same value the service could return itself.
     */
    public synchronized int setLed(int state) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setLed", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            return (int) method.invoke(service, state);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Forwards the indent value unchanged to the manager's setLeftIndent.
     */
    public synchronized void setLeftIndent(int indent) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setLeftIndent", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, indent);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the spacing value to the manager's setLineSpace. The call returns nothing, and
     * failures are only printed.
     */
    public synchronized void setLineSpace(int space) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setLineSpace", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, space);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the level and string, in that order, to the manager's setPrintAuthLevel. The string
     * may be null; no check is made before invoke.
     */
    public synchronized void setPrintAuthLevel(int level, String str) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setPrintAuthLevel", int.class, String.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, level, str);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards the size to the manager's setTextSize. This is a separate lookup from
     * setFontSize's.
     */
    public synchronized void setTextSize(int size) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setTextSize", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, size);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes the flag to the manager method named setThripleHeight. The spelling must match the
     * manager's declaration exactly for getMethod to find it.
     */
    public synchronized void setThripleHeight(boolean enable) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("setThripleHeight", boolean.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, enable);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes the manager's no-argument start. Nothing is returned, and invoke exceptions are
     * printed and swallowed.
     */
    public synchronized void start() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("start");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Invokes the manager's no-argument stop, with the same silent handling of failures as start.
     */
    public synchronized void stop() {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("stop");
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }

    /**
     * Forwards all six arguments to the manager's transmit and returns its int code. The service
     * receives the same receiveData and receiveLength array objects, so any writes it makes to
     * them are visible to the caller when this returns. No check ties sendLength to sendData's
     * length.
     */
    public synchronized int transmit(int command, int timeout, byte[] sendData, int sendLength, byte[] receiveData, int[] receiveLength) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            // The six parameter types must match the manager's declaration in order. The
            // single-element-style int[] for the receive length cannot be replaced by int without
            // the lookup failing.
            method = managerClass.getMethod("transmit", int.class, int.class, byte[].class, int.class, byte[].class, int[].class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            return (int) method.invoke(service, command, timeout, sendData, sendLength, receiveData, receiveLength);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        // Reached only after a caught invoke exception. In that case the receive arrays hold
        // whatever they held before the call, unless the service wrote to them before failing.
        return -1;
    }

    /**
     * Passes the byte array to the manager's upgrade and returns its int result, or -1 after a
     * caught invoke failure.
     */
    public synchronized int upgrade(byte[] data) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("upgrade", byte[].class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            return (int) method.invoke(service, data);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }

        return -1;
    }

    /**
     * Forwards the line count to the manager's walkPaper. Zero or negative counts are passed
     * through unchanged.
     */
    public synchronized void walkPaper(int lines) {

        Class managerClass = null;
        try {
            managerClass = Class.forName("com.common.sdk.externalPrint.ExternalPrinterServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        @SuppressLint("WrongConstant") Object service = context.getSystemService("extprint");
        Method method = null;
        try {
            method = managerClass.getMethod("walkPaper", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        }

        try {
            method.invoke(service, lines);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
    }
}
