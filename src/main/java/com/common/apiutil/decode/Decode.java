/*
 * Reaches a decoder class inside the separately installed service package through reflection. The
 * constructor loads that class with the package's class loader and stores the class and one
 * instance in static fields; the static open, read, readWithFormat and close methods then look up
 * a method by name on that class and invoke it on the stored instance. Because the fields are
 * static, all callers share one instance, and a constructor must have succeeded before the static
 * methods can reach the service.
 */
package com.common.apiutil.decode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.common.apiutil.ExceptionMatcher;
import com.common.apiutil.ErrorReporter;
public class Decode {
    /**
     * Static, so it holds whatever the last successful constructor set; a failed construction
     * leaves any earlier value in place, and null here sends every static call below into its
     * NullPointerException branch.
     */
    public static Class serviceClass; // = null;
    public static Object serviceInstance; // = null;

    public Decode(Context context) {

        SystemUtil.releaseReflectionLimit();

        boolean useService = SystemUtil.isInstallServiceApk();

        if (useService) {
            try {
                // CONTEXT_INCLUDE_CODE is required so the returned class loader can load the
                // service package's classes. The package must be a system app or share this app's signature.
                PackageManager pm = context.getPackageManager();
                ApplicationInfo serviceInfo = pm.getApplicationInfo("com.common.service", 0);
                if ((serviceInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0
                        && pm.checkSignatures(context.getPackageName(), "com.common.service") != PackageManager.SIGNATURE_MATCH) {
                    // Raising NameNotFoundException here reuses the catch below, so a rejected
                    // package ends the constructor the same way as an absent one and nothing is
                    // loaded.
                    throw new PackageManager.NameNotFoundException("com.common.service");
                }
                Context context2 = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
                ClassLoader classLoader = context2.getClassLoader();

                serviceClass = classLoader.loadClass("com.telpo.tps550.api.decode.Decode");

                // newInstance needs an accessible no-argument constructor; otherwise
                // IllegalAccessException or InstantiationException is printed and serviceInstance
                // keeps its previous value.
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
    }


    /**
     * Always throws: a plain Exception when ExceptionMatcher.matches accepts the wrapped failure
     * against "Exception", else a CommonException; neither carries the original cause or message.
     */
    public static void rethrowInvocationException(InvocationTargetException e) throws Exception {
        if (ExceptionMatcher.matches(e, "Exception"))
            throw new Exception();
        else
            throw new CommonException();
    }


    public static synchronized void close() {
        try {
            // A null parameter array is treated as no parameters, so this finds the zero-argument
            // close; every failure, including a null serviceClass, is only printed and close
            // returns normally.
            Method method = serviceClass.getMethod("close", null);
            method.invoke(serviceInstance, null);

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

    public static synchronized void open() throws Exception {
        try {
            Method method = serviceClass.getMethod("open", null);
            method.invoke(serviceInstance, null);

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            rethrowInvocationException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A NullPointerException here means serviceClass or serviceInstance was never set, so
            // open reports it as NoClassObjectsException rather than printing it as close does.
            throw new NoClassObjectsException();
        }
    }

    public static synchronized String read(int time) throws Exception {
        String value = null;

        try {
            // The int argument is boxed into an Object array for invoke; value stays null if the
            // method is missing or not accessible, since those cases are only printed.
            Method method = serviceClass.getMethod("read", new Class[]{int.class});
            value = (String) method.invoke(serviceInstance, new Object[]{time});

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            rethrowInvocationException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }

        return value;
    }

    public static synchronized byte[] readWithFormat(int time) throws Exception {
        byte[] data = null;

        try {
            // Same lookup as read, but the result is cast to byte[]; null is returned on the
            // printed failure cases.
            Method method = serviceClass.getMethod("readWithFormat", new Class[]{int.class});
            data = (byte[]) method.invoke(serviceInstance, new Object[]{time});

        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            rethrowInvocationException(e);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            throw new NoClassObjectsException();
        }

        return data;
    }

}
