/*
 * Gives access to a decoder library held in the service package: the constructor accepts the
 * package only if it is a system app, loads its decoder class and an instance through the
 * package's class loader, and keeps the package context statically so getLibraryPath and decode
 * can reach the package's files and classes. getInstance creates one shared object and records the
 * caller's context, which generateLicense, open and getFeature pass to the service. open yields a
 * port that close takes; each call catches reflection failures and returns -1, an empty string or
 * null, while a failure inside the service becomes a new CommonException.
 */
package com.common.apiutil.decode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.common.apiutil.ErrorReporter;
/**
 * The SDK of 2D scan head module encoding/decoding
 */
public class DecoderUtils {
    public static final String TAG = "DecoderUtils";
    /**
     * Set on every getInstance call and never by the constructor; generateLicense, open and
     * getFeature pass it to the service, so getInstance must be called first.
     */
    public static Context context = null;
    /**
     * Static, so the last construction that got past the system-app check decides which package
     * the library path and Result class come from.
     */
    public static Context packageContext = null;
    // 定义一个DecoderUtils类型的变量,不要直接初始化
    public static DecoderUtils instance;

    /**
     * Stays null when the constructor's try fails, which turns every later call into its
     * NullPointerException branch.
     */
    public Class serviceClass = null;
    public Object serviceInstance = null;

    public DecoderUtils(Context context) {
        SystemUtil.releaseReflectionLimit();

        try {
            // Only a service package that is part of the system image is loaded.
            if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Thrown to reuse the catch below, so a non-system package leaves this object's
                // service fields null.
                throw new PackageManager.NameNotFoundException("com.common.service");
            }
            packageContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
            ClassLoader classLoader = packageContext.getClassLoader();
            serviceClass = classLoader.loadClass("com.hd.decoder.Decoder_jni");

            // Needs an accessible no-argument constructor on the decoder class; otherwise the
            // exception is printed and serviceInstance stays null.
            serviceInstance = serviceClass.newInstance();

        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ErrorReporter.report();
        }
    }

    // 对外提供静态方法
    public static DecoderUtils getInstance(Context  context) {
        DecoderUtils.context = context;
        // Only the first call constructs; later calls return the same object even with a different
        // context, though they still replace the static context.
        if (instance == null) {
            instance = new DecoderUtils(context);
        }
        return instance;
    }

    // apk路径，动态获取
    public final String getLibraryPath() {
        // Drops the last 8 characters of the package's code path and appends the fixed arm64
        // library path; for a 30-character code path the first 22 characters are kept. A null
        // packageContext throws NullPointerException here.
        return packageContext.getPackageCodePath().substring(0, packageContext.getPackageCodePath().length() - 8) + "lib/arm64/libHDSD.so";
    }

    /**
     * Judge the existence of decoding license and generate the device-specified license.
     *
     * @return -1 when the call through the service fails
     */
    public int generateLicense(String company_id, String enterprise, int valid_days, String gen_license_path, String company_name) throws CommonException {
        try {
            Method method = serviceClass.getMethod("generate_license", new Class[]{Context.class, String.class, String.class, int.class,String.class, String.class});
            // The int result is unboxed from the reflective call; an error thrown inside the
            // service becomes a CommonException without its cause.
            return (int) method.invoke(serviceInstance, new Object[]{context, company_id, enterprise, valid_days, gen_license_path, company_name });

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ErrorReporter.report();
        }

        return -1;
    }

    /**
     * Open the decoder library and get the corresponding decoding port
     *
     * @param config decoder configuration passed to the library
     * @return -1:fail, otherwise the port used in {@link #decode(byte[], int, int)}
     */

    public int open(String config) throws CommonException {

        try {
            // Resolved inside the try, so a null packageContext is caught by the
            // NullPointerException branch and open returns -1.
            String librarypath = getLibraryPath();
            Method method = serviceClass.getMethod("decoder_iOpen", new Class[]{Context.class, String.class, String.class });
            return (int) method.invoke(serviceInstance, new Object[]{context, librarypath, config });

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ErrorReporter.report();
        }

        return -1;
    }

    /**
     * Get the decoded library version
     *
     * @return decoded_lib version
     */

    public String getDecoderVer() throws CommonException {
        try {
            Method method = serviceClass.getMethod("decoder_iGetDecoderVer", null);
            // A null parameter array means no parameters; on a caught reflection failure the empty
            // string below is returned instead of a version.
            return (String) method.invoke(serviceInstance, null);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ErrorReporter.report();
        }

        return "";
    }

    /**
     * @param featureDesc The feature description
     * @return The value of specific feature
     */

    public int getFeature(String featureDesc) throws CommonException {
        // The feature description string is passed to the library as given.
        try {
            Method method = serviceClass.getMethod("get_feature", new Class[]{Context.class, String.class});
            // featureDesc is passed along with the static context; -1 is returned on caught
            // failures, which a caller cannot tell apart from a feature value of -1.
            return (int) method.invoke(serviceInstance, new Object[]{context, featureDesc });

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ErrorReporter.report();
        }

        return -1;
    }

    /**
     * The decoding function.
     *
     * @return the decoding result with return value, code type, length and data
     */

    public DecoderResult decode(byte[] gDataBuffer, int gbufferSize, int gtimeout) throws CommonException {
        try {
            Method method = serviceClass.getMethod("decoder_iDecode", new Class[]{byte[].class, int.class, int.class });
            // setAccessible is applied before the call so Java access checks are skipped for this
            // method.
            method.setAccessible(true);
            Object result = method.invoke(serviceInstance, new Object[]{gDataBuffer, gbufferSize, gtimeout });
            // Result is loaded through the package's class loader on every call and read through
            // its getters by reflection, so this class has no compile-time link to that type.
            Class<?> resultClass = packageContext.getClassLoader().loadClass("com.hd.decoder.Result");

            Method getRetVal = resultClass.getMethod("getRetVal", null);
            Method getCodeType = resultClass.getMethod("getCodeType", null);
            Method getData = resultClass.getMethod("getData", null);
            Method getLength = resultClass.getMethod("getLength", null);

            byte[] gData = (byte[]) getData.invoke(result, null);
            int gCodeType = (int) getCodeType.invoke(result, null);
            int gLength = (int) getLength.invoke(result, null);
            int gRetVal = (int)getRetVal.invoke(result, null);
            // DecoderResult copies gLength bytes out of gData, so a reported length larger than
            // the returned array throws during that copy, which is not caught here.
            return new DecoderResult(gData, gCodeType, gLength, gRetVal );

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ErrorReporter.report();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }

        // Reached only after a caught reflection failure.
        return null;
    }

    /**
     * Stop decoding and close the port returned by {@link #open(String)}
     *
     * @param port The port is {@link #open(String)}  return
     * @return -1 when the call through the service fails
     */

    public int close(int port) throws CommonException {
        try {
            Method method = serviceClass.getMethod("decoder_iClose", new Class[]{int.class });
            // port should be the value open returned; -1 comes back on caught failures, and a
            // service-side error becomes a CommonException.
            return (int) method.invoke(serviceInstance, new Object[]{port });

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            throw new CommonException();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            ErrorReporter.report();
        }

        return -1;
    }

}
