/*
 * Wraps a barcode reader behind one API with two back ends: when SystemUtil.isInstallServiceApk
 * reports the service package, the constructor loads the service's reader class through that
 * package's class loader and each method calls it by reflection; otherwise a HardReader2 is built
 * and each method calls it directly. Every public method is synchronized on this object, returns
 * -1 or does nothing on a caught failure, and asks isInstallServiceApk again on each call rather
 * than keeping the constructor's choice.
 */
package com.common.apiutil.decode;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.CommonException;
import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;
import com.common.callback.IDecodeReaderListener;
import com.common.callback.IDecodeReaderListenerHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import com.common.apiutil.ErrorReporter;
public class DecodeReader {
    /**
     * Set only when the service package is absent at construction; null in service mode.
     */
    public HardReader2 hardReader;
    /**
     * Holds the service package context, not the caller's; assigned only in the service branch and
     * later used to load the listener interface in setDecodeReaderListener.
     */
    public Context context;

    public Class<?> serviceClass = null;
    public Object serviceInstance = null;

    public DecodeReader(Context context) {
        SystemUtil.releaseReflectionLimit();

        boolean useService = SystemUtil.isInstallServiceApk();
        if (useService) {  //Use Service   Context: com.common.service
            try {
                // Only a service package that is part of the system image is loaded.
                if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // Thrown so the catch below ends construction as for a missing package,
                    // leaving serviceClass and serviceInstance null.
                    throw new PackageManager.NameNotFoundException("com.common.service");
                }
                this.context = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE|Context.CONTEXT_IGNORE_SECURITY);
                ClassLoader classLoader = this.context.getClassLoader();

                serviceClass = classLoader.loadClass("com.common.service.decode.DecodeReader");

                Constructor<?>[] constructors = serviceClass.getDeclaredConstructors(); // get all public,protected,private,default
                Constructor<?> constructor = null;
                // Stops at the first declared constructor with exactly one parameter; if none has
                // one, constructor is left at the last array element.
                for (int j = 0; j < constructors.length; j++) {
                    constructor = constructors[j];
                    Type[] types = constructor.getGenericParameterTypes();
                    if (types.length == 1) // DecodeReader(Context context);
                        break;
                }
                // The caller's context, not this.context, is passed to the chosen constructor.
                serviceInstance = constructor.newInstance(context);

            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                ErrorReporter.report();
            } catch ( InvocationTargetException e ) {
                e.printStackTrace();
            }

        } else {
            // In this branch serviceClass stays null and no package context is made.
            hardReader = new HardReader2(context);
        }
    }

    /**
     * @return -1:fail,0:success
     */
    public synchronized int close() {
        boolean useService = SystemUtil.isInstallServiceApk();
        if (useService) {
            try {
                Method method = serviceClass.getMethod("close", null);
                // invoke returns an Integer that the cast unboxes; every caught failure falls
                // through to the -1 below.
                return (int) method.invoke(serviceInstance, null);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
        } else {
            try {
                // A CommonException from the hardware reader is printed and also yields -1.
                return hardReader.close();
            } catch (CommonException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * @param cmd set command to hardware scanner
     * @return -1:fail,0:success
     */
    public synchronized int cmdSend(byte[] cmd) {
        boolean useService = SystemUtil.isInstallServiceApk();
        if (useService) {
            try {
                Method method = serviceClass.getMethod("cmdSend", byte[].class);
                // A byte[] is not an Object[], so varargs wraps cmd as the single argument of
                // cmdSend(byte[]).
                return (int) method.invoke(serviceInstance, cmd);

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
        } else {
            try {
                // Writes the whole array; a null cmd throws NullPointerException here, which this
                // catch does not handle.
                return hardReader.write(cmd, cmd.length);
            } catch (CommonException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    /**
     * @param port set barcode scan port
     * @return -1:fail,0:success
     */
    public synchronized int open(int port) {
        boolean useService = SystemUtil.isInstallServiceApk();
        if (useService) {
            try {
                Method method = serviceClass.getMethod("open", new Class[]{int.class});
                // The port is boxed into the argument array; the service's int result is returned
                // as is.
                return (int) method.invoke(serviceInstance, new Object[]{port});

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            }
        } else {
            try {
                return hardReader.open(port);
            } catch (CommonException e) {
                e.printStackTrace();
            }
        }
        return -1;
    }

    public synchronized void removeDecodeReaderListener(IDecodeReaderListener listener) {
        boolean useService = SystemUtil.isInstallServiceApk();
        // Only the hardware path removes listeners; in service mode the call returns without
        // reaching the service.
        if (!useService) {
            try {
                hardReader.removeHardReaderListener(listener);
            } catch (CommonException e) {
                e.printStackTrace();
            }
        } else {
            //尚未实现
        }
    }

    public synchronized void setDecodeReaderListener(IDecodeReaderListener listener) {
        boolean useService = SystemUtil.isInstallServiceApk();
        if (useService) {  //Use Service   Context: com.common.service
            try {
                // The parameter type is the interface as loaded by the service package's class
                // loader; a copy loaded by another loader is a different Class, which getMethod
                // would not match.
                Method method = serviceClass.getMethod("setDecodeReaderListener", new Class[]{context.getClassLoader().loadClass("com.common.callback.IDecodeReaderListener")});

                // 使用动态代理
                Class<?>[] classes = new Class[]{context.getClassLoader().loadClass("com.common.callback.IDecodeReaderListener")};
                InvocationHandler handler = new IDecodeReaderListenerHandler(listener);

                // The proxy implements the service's interface type so the service can accept it,
                // and each call made on it goes to the handler built around the caller's listener.
                Object objectProxy = Proxy.newProxyInstance(
                        context.getClassLoader(),
                        classes, handler);
                method.invoke(serviceInstance, new Object[]{objectProxy});

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                new NoClassObjectsException().printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            }

        } else {
            try {
                // In hardware mode the listener is handed to HardReader2 as is; a CommonException
                // is only printed.
                hardReader.addHardReaderListener(listener);
            } catch (CommonException e) {
                e.printStackTrace();
            }
        }
    }
}
