/*
 * Static bridge to a separately installed service package. init records the context, checks that
 * the named package exists and that com.common.service is a system app, then loads a class from
 * that package's code and keeps one instance of it. Most other methods look up a service method by
 * name with reflection, call it on the shared instance, and return a fallback such as -1, false or
 * null when the lookup, the call or an unset field fails. Since sdkClass, sdkInstance and
 * appContext are shared static state, init has to run first. getServiceVersion overwrites
 * sdkInstance with an instance of a different class, and getProperty and setProperty reach system
 * properties through reflection on android.os.SystemProperties.
 */
package com.common.apiutil.util;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.common.apiutil.ErrorReporter;
public class SystemUtil {
    /**
     * Set by init and used by getServiceVersion to reach the service package; while it is null,
     * getServiceVersion's NullPointerException is caught and it returns null.
     */
    public static Context appContext;
    /**
     * True only when init found servicePackageName and com.common.service is flagged as a system
     * app; getDeviceType checks it before using the service.
     */
    public static boolean serviceInstalled = false;

    /**
     * Class loaded from the service package by init; while it is null, every reflective call below
     * throws NullPointerException and returns its fallback.
     */
    public static Class<?> sdkClass = null;
    /**
     * Receiver for the reflective calls; created by init and replaced by getServiceVersion.
     */
    public static Object sdkInstance = null;
    public static final int PRINTER_HDX = 0;
    public static final int PRINTER_PRT_COMMON = 1;
    public static final int PRINTER_PRT_BAIDU = 2;
    public static final int PRINTER_JX3R02 = 3;
    public static final int PRINTER_JX3R03 = 4;
    public static final int PRINTER_JX2R22 = 5;
    public static final int PRINTER_PT486F08401MB = 6;
    public static final int PRINTER_PT723F08401 = 7;
    public static final int PRINTER_SY581 = 8;
    public static final int PRINTER_80MM_USB_COMMON = 9;

    public static final int READER_VPOS3583 = 0x00;
    public static final int READER_AU9540_GCS = 0x01;
    public static final int READER_AU9560_GCS = 0x02;
    public static final int READER_AU9540_GBS = 0x03;
    public static final int READER_AU9560_GBS = 0x04;
    public static final int READER_MSR = 0x05;

    public static final String TAG = "SystemUtil";

    /**
     * The reflection limit is lifted before any class loading. The presence check uses the
     * servicePackageName argument, while the system-app check and the class load use the fixed
     * name com.common.service; the later check can only clear serviceInstalled, never set it.
     */
    public static void init(Context context, String servicePackageName){
        releaseReflectionLimit();
        appContext = context;
        PackageInfo packageInfo = null;
        try {
            PackageManager packageManager = context.getPackageManager();
            packageInfo = packageManager.getPackageInfo(servicePackageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A missing package is not treated as an error: packageInfo stays null, so
            // serviceInstalled becomes false.
            e.toString();
        }
        serviceInstalled = (packageInfo != null);

        try {
            // Only a service package that is part of the system image is loaded.
            if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // sdkClass and sdkInstance are not assigned on this path, so they keep whatever
                // values they already had.
                serviceInstalled = false;
                return;
            }
            // CONTEXT_INCLUDE_CODE makes the returned context's class loader able to load the
            // package's classes, which loadClass below needs.
            Context serviceContext = context.createPackageContext("com.common.service",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            ClassLoader classLoader = serviceContext.getClassLoader();

            sdkClass = classLoader.loadClass("com.telpo.tps550.api.util.SystemUtil");
            // newInstance needs an accessible no-argument constructor; otherwise the exception is
            // caught and sdkInstance keeps its earlier value.
            sdkInstance = sdkClass.newInstance();
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException | IllegalAccessException |
                 InstantiationException  e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            // A NullPointerException during the loading steps is passed to ErrorReporter instead
            // of being printed.
            ErrorReporter.report();
        }
    }

    /**
     * Reflects only the state set by the most recent init; false if init has never run.
     */
    public static boolean isInstallServiceApk(){
        return serviceInstalled;
    }

    public static String getSDKVersion(){
        return "v1.0.36";
    }

    /**
     * Returns null when init has not loaded sdkClass (the NullPointerException is reported) or
     * when the reflective call fails.
     */
    public static String getJarVersion(){
        try {
            Method getJarVersion = sdkClass.getMethod("getJarVersion");
            return (String) getJarVersion.invoke(sdkInstance);
        } catch(IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return null;
    }

    /**
     * Each call loads SDKUtil afresh, builds it with appContext, calls getServiceVersion on it,
     * and stores the new object in sdkInstance.
     */
    public static String getServiceVersion(){
        String version = null;
        try {
            // Only a service package that is part of the system image is loaded.
            if ((appContext.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                return null;
            }
            Context serviceContext = appContext.createPackageContext("com.common.service",
                    Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
            ClassLoader classLoader = serviceContext.getClassLoader();
            Class<?> serviceClass = classLoader.loadClass("com.common.service.util.SDKUtil");
            // Takes the first constructor returned by getDeclaredConstructors and passes
            // appContext, so that constructor must accept a single Context.
            sdkInstance = serviceClass.getDeclaredConstructors()[0].newInstance(appContext);
            Method getServiceVersion = serviceClass.getMethod("getServiceVersion");
            version = (String) getServiceVersion.invoke(sdkInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException | NullPointerException e) {
            // no version available: not initialised or the service lacks the method
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            // Unlike the other failures, which give null, a failed instantiation is rethrown
            // unchecked to the caller.
            throw new RuntimeException(e);
        }
        return version;
    }

    /**
     * Returns the fixed code 87 without touching sdkClass when the service is not installed; -1
     * means the reflective call failed.
     */
    public static int getDeviceType(){
        int deviceType = -1;
        if(!isInstallServiceApk()){
            return 87;
        }
        try {
            Method getDeviceType = sdkClass.getMethod("getDeviceType");
            // The Integer result is unboxed here; a null return would throw NullPointerException,
            // which is reported and leaves -1.
            deviceType = (Integer) getDeviceType.invoke(sdkInstance);
        } catch(IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return deviceType;
    }

    public static String getInternalModel(){
        String internalModel = "";
        // Gives an empty string when the property is unset or the lookup fails.
        internalModel = SystemUtil.getProperty("ro.internal.model", "");
        return internalModel;
    }

    /**
     * Calls SystemProperties.get(key, defVal) through reflection; any failure, including a missing
     * class, leaves defVal as the result.
     */
    public static String getProperty(String key, String defVal) {
        String value = defVal;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd_get = clz.getMethod("get", String.class, String.class);
            // get is static, so the Class object passed as receiver is ignored.
            value = (String)mtd_get.invoke(clz, key,defVal);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static void writeTxtToFile(String txt, String filePath){
        // Does nothing until init has loaded both sdkClass and sdkInstance.
        if(null != sdkClass && null != sdkInstance) {
            try {
                Method writeTxtToFile = sdkClass.getMethod("writeTxtToFile", String.class, String.class);
                writeTxtToFile.invoke(sdkInstance, txt, filePath);
            } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
                e.printStackTrace();
            }catch (NullPointerException e){
                ErrorReporter.report();
            }
        }
    }

    /**
     * Calls SystemProperties.set(key, defVal) through reflection.
     */
    public static String setProperty(String key, String defVal) {
        String value = defVal;
        try {
            Class<?> clz = Class.forName("android.os.SystemProperties");
            Method mtd_set = clz.getMethod("set", String.class, String.class);
            // Invoking a void method returns null, so the result is null once set runs, and defVal
            // only if the reflective call throws.
            value = (String)mtd_set.invoke(clz, key,defVal);
        } catch(Exception e) {
            e.printStackTrace();
        }
        return value;
    }

    public static int getPrinterType(){
        // Stays -1 when init has not run or the service call fails.
        int printType = -1;
        try {
            Method getPrinterType = sdkClass.getMethod("getPrinterType");
            printType = (Integer) getPrinterType.invoke(sdkInstance);
        }catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return printType;
    }

    /**
     * Starts at 460800 and switches to 921600 only when the file content is exactly SY581_921600,
     * with no trimming. For example, a trailing newline keeps 460800, and so does getFileContent
     * returning null before init.
     */
    public static int getPrinterSY581Baudrate(){
        int baudrate = 460800;
        String strBaudrate = getFileContent("/sdcard/tpsdk/printerVersion.txt");
        if((strBaudrate != null) && strBaudrate.equals("SY581_921600")){
            baudrate = 921600;
        }
        return baudrate;
    }

    public static boolean tps650t_is_sy581 = true;

    /**
     * Passes the context to the service's checkPrinter581(Context); this is a different service
     * method from the one the no-argument overload below calls. Returns -1 on any failure.
     */
    public static int checkPrinter581(Context context) {
        try {
            Method checkPrinter581 = sdkClass.getMethod("checkPrinter581", Context.class);
            return (Integer) checkPrinter581.invoke(sdkInstance, context);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return -1;
    }

    /**
     * Returns false on failure; here a NullPointerException is only printed, not passed to
     * ErrorReporter.
     */
    public static boolean checkIs80mmCommonPrinter(Context context) {
        try {
            Method checkIs80mmCommonPrinter = sdkClass.getMethod("checkIs80mmCommonPrinter", Context.class);
            return (boolean) checkIs80mmCommonPrinter.invoke(sdkInstance, context);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException | NullPointerException e) {
            e.printStackTrace();
        }
        return false;
    }

    /**
     * Calls the service's checkPrinter581() with no arguments; returns -1 on any failure.
     */
    public static int checkPrinter581() {
        try {
            Method checkPrinter581 = sdkClass.getMethod("checkPrinter581");
            return (Integer) checkPrinter581.invoke(sdkInstance);
        } catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e) {
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return -1;
    }

    public static int getPrinter5880(){
        // Stays -1 when the service cannot be reached or the call fails.
        int platType = -1;
        try {
            Method getPrinter5880 = sdkClass.getMethod("getPrinter5880");
            platType = (int)getPrinter5880.invoke(sdkInstance);
        }catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return platType;
    }

    public static int getICCReaderType(){
        int  iRet = -1;
        String sReaderType = "";

        // The property overrides the service. For example, ro.reader.iccard.type=3 returns 3
        // without calling the service.
        sReaderType = SystemUtil.getProperty("ro.reader.iccard.type", "");

        // a system property overrides the value reported by the service
        if(!sReaderType.isEmpty()){
            // A non-numeric property value throws NumberFormatException to the caller, because
            // this parse is outside the try.
            iRet = Integer.parseInt(sReaderType);
            return iRet;
        }

        try {
            Method getICCReaderType = sdkClass.getMethod("getICCReaderType");
            iRet = (int)getICCReaderType.invoke(sdkInstance);
        }catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return iRet;
    }

    public static boolean isPN512NFC(){
        // Stays false when init has not run or the call fails, so a failure looks the same as a
        // non-PN512 reader.
        boolean isPN512NFC = false;
        try {
            Method isPN512NFCMethod = sdkClass.getMethod("isPN512NFC");
            isPN512NFC = (boolean)isPN512NFCMethod.invoke(sdkInstance);
        }catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return isPN512NFC;
    }

    public static int getCpuTem(){
        // -1 means the service could not be reached or the call failed.
        int tem = -1;
        try {
            Method getCpuTem = sdkClass.getMethod("getCpuTem");
            tem = (int)getCpuTem.invoke(sdkInstance);
        }catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return tem;
    }

    public static int getMemRate(){
        // -1 means the service could not be reached or the call failed.
        int rate = -1;
        try {
            Method getMemRate = sdkClass.getMethod("getMemRate");
            rate = (int)getMemRate.invoke(sdkInstance);
        }catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return rate;
    }

    public static int getCpuRate(){
        // -1 means the service could not be reached or the call failed.
        int rate = -1;
        try {
            Method getCpuRate = sdkClass.getMethod("getCpuRate");
            rate = (int)getCpuRate.invoke(sdkInstance);
        }catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return rate;
    }

    public static String[] getDeviceSupport(){
        // Gives null rather than an empty array on failure, so callers must check for null.
        String[] devices = null;
        try {
            Method getDeviceSupport = sdkClass.getMethod("getDeviceSupport");
            devices = (String[])getDeviceSupport.invoke(sdkInstance);
        }catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return devices;
    }

    public static String getFileContent(String fileName){
        // Gives null on failure; getPrinterSY581Baudrate relies on this to keep its default.
        String content = null;
        try {
            Method getFileContent = sdkClass.getMethod("getFileContent", String.class);
            content = (String)getFileContent.invoke(sdkInstance, fileName);
        }catch (IllegalAccessException | InvocationTargetException | NoSuchMethodException e){
            e.printStackTrace();
        }catch (NullPointerException e){
            ErrorReporter.report();
        }
        return content;
    }

    // Exempts all classes from the hidden API restrictions via VMRuntime.setHiddenApiExemptions
    public static void releaseReflectionLimit() {
        // Runs only above Android 9 (API 28); on older releases nothing is changed.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            // Every failure in these lookups is caught by the Throwable handler below, so init
            // goes on even when the exemption cannot be set.
            try {
                Method forName = Class.class.getDeclaredMethod("forName", String.class);
                Method getDeclaredMethod = Class.class.getDeclaredMethod("getDeclaredMethod", String.class, Class[].class);

                Class<?> vmRuntimeClass = (Class<?>) forName.invoke(null, "dalvik.system.VMRuntime");
                // The null argument is taken as an empty parameter-type list, selecting the
                // no-argument getRuntime.
                Method getRuntime = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "getRuntime", null);
                if (getRuntime != null) {
                    Method setHiddenApiExemptions = (Method) getDeclaredMethod.invoke(vmRuntimeClass, "setHiddenApiExemptions", new Class[]{String[].class});
                    if (setHiddenApiExemptions != null) {
                        // getRuntime is static, so it is invoked with a null receiver; the runtime
                        // object it returns receives the exemption call.
                        setHiddenApiExemptions.invoke(getRuntime.invoke(null), new Object[]{new String[]{"L"}});
                    }
                }
            } catch (Throwable t) {

            }
        }
    }

}
