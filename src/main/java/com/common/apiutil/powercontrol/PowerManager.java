/*
 * Wraps a power-control class from a separately installed system service package, loading it once
 * through that package's class loader and calling every operation by reflection. The constructor
 * sets mServiceReady only after an instance exists. getPinLevel, setPinLevel and open check that
 * flag, while close, serialCommand, getVersion and moduleUpdate rely on caught exceptions instead.
 * Peripheral names are translated to the service's integer pin indices before each call. Every
 * public method is synchronized, so calls made through one wrapper never overlap on the shared
 * service instance.
 */
package com.common.apiutil.powercontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.util.SystemUtil;
import com.common.callback.IUpdateCallBack;
import com.common.callback.IUpdateCallBackHandler;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;

import com.common.apiutil.ErrorReporter;
@Deprecated
public class PowerManager{

    /**
     * Package context of the service with its code included, so its class loader can load the
     * service classes; idBoxPowerCtl and moduleUpdate also use it. It is assigned before the class
     * is loaded, so it can be non-null even when loading failed afterwards.
     */
    public Context mServiceContext;
    /**
     * Each stays null if the constructor fails before assigning it.
     */
    public Class<?> mServiceClass;
    public Object mServiceInstance;

    /**
     * A false value makes getPinLevel, setPinLevel and open return 0xF007 without touching the
     * service.
     */
    public boolean mServiceReady = false;

    /**
     * Loads the power manager implementation from the service package.
     *
     * @hide
     */
    public PowerManager(Context context){

        SystemUtil.releaseReflectionLimit();
        mServiceContext = null;
        // Without the service package nothing is loaded and every field keeps its default, so each
        // method takes its failure path.
        if(SystemUtil.isInstallServiceApk()) {
            try {
                // Only a service package that is part of the system image is loaded.
                if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    // Reusing NameNotFoundException sends a non-system package down the same catch
                    // branch as a missing one, leaving mServiceReady false.
                    throw new PackageManager.NameNotFoundException("com.common.service");
                }
                mServiceContext = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                mServiceClass = mServiceContext.getClassLoader().loadClass("com.common.service.power.PowerManager");
                Constructor<?>[] constructs = mServiceClass.getDeclaredConstructors();
                Constructor<?> construct = null;
                // Takes the first constructor with exactly one parameter. If none has one,
                // construct is left at the last constructor declared. An empty array leaves it
                // null, and newInstance then raises the NullPointerException handled below.
                for (int i = 0; i < constructs.length; i++) {
                    construct = constructs[i];
                    Type[] type = construct.getGenericParameterTypes();
                    if (type.length == 1) {
                        break;
                    }
                }
                // The caller's context, not the service package context, is handed to the service
                // constructor.
                mServiceInstance = construct.newInstance(context);
                mServiceReady = true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            } catch (ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                ErrorReporter.report();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * get the power of specific external device
     * @param  peripheralName The name of the peripheral device
     * @return The state of pin power, 0xF007 not supported, 0xF008 service error
     *
     * @hide
     */
    public synchronized int getPinLevel(String peripheralName) {
        // Stays 0xF007 when the method is missing or inaccessible or a NullPointerException
        // occurs; only an exception thrown inside the service method gives 0xF008.
        int mPinnumber = 0xF007;
        if(!mServiceReady) return 0xF007;
        try {
            // MONEYBOX_IN is the only readable peripheral and maps to service pin index 8, an
            // index setPinLevel never produces.
            if (Peripheral.MONEYBOX_IN.equals(peripheralName)) {
                Method getPinLevel = mServiceClass.getMethod("getPinLevel", new Class[]{int.class});
                mPinnumber = (int) getPinLevel.invoke(mServiceInstance, new Object[]{8});
            } else {
                return 0xF007;
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 0xF008;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return mPinnumber;
    }

    /**
     * Set the power of external devices, devices including USB1-6, MPOS1-2, MONEYBOX_OUT and LAN.
     * @param  peripheralNames The name of the peripheral devices
     * @param value is the state of power,the setting values are 0x01 or 0x00
     * @return the service result, 0xF007 not supported, 0xF008 service error
     *
     * @hide
     */
    public synchronized int setPinLevel(String[] peripheralNames, int[] value) {
        // Stays 0xF007 when a reflective step fails without the service throwing; for example, a
        // null peripheralNames array fails on its length and returns 0xF007.
        int mPinnumber = 0xF007;
        if(!mServiceReady) return 0xF007;
        try {
            // Parallel index array: for {"USB2", "LAN"} it holds {1, 10}. USB1-6 and MPOS1-2 map
            // to 0 through 7, MONEYBOX_OUT to 9 and LAN to 10, and duplicate names pass through
            // unchanged.
            int[] mPeripheralNames = new int[peripheralNames.length];
            int i = 0;
            for (String s : peripheralNames) {
                if (Peripheral.USB1.equals(s)) {
                    mPeripheralNames[i] = 0;
                } else if (Peripheral.USB2.equals(s)) {
                    mPeripheralNames[i] = 1;
                } else if (Peripheral.USB3.equals(s)) {
                    mPeripheralNames[i] = 2;
                } else if (Peripheral.USB4.equals(s)) {
                    mPeripheralNames[i] = 3;
                } else if (Peripheral.USB5.equals(s)) {
                    mPeripheralNames[i] = 4;
                } else if (Peripheral.USB6.equals(s)) {
                    mPeripheralNames[i] = 5;
                } else if (Peripheral.MPOS1.equals(s)) {
                    mPeripheralNames[i] = 6;
                } else if (Peripheral.MPOS2.equals(s)) {
                    mPeripheralNames[i] = 7;
                } else if (Peripheral.MONEYBOX_OUT.equals(s)) {
                    mPeripheralNames[i] = 9;
                } else if (Peripheral.LAN.equals(s)) {
                    mPeripheralNames[i] = 10;
                } else {
                    // One unknown name aborts the whole batch before the service is called, so no
                    // pin changes.
                    return 0xF007;
                }
                i = i +1;
            }
            Method setPinLevel = mServiceClass.getMethod("setPinLevel",new Class[]{int[].class,int[].class});
            // value is passed as given, with no check that its length matches the names or that
            // its entries are 0 or 1.
            mPinnumber = (int) setPinLevel.invoke(mServiceInstance,new Object[]{mPeripheralNames,value});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 0xF008;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return mPinnumber;
    }

    /**
     * Open UCOM,normally need not use this function ,use getPinLevel directly
     * @return the service result, 0xF007 not supported, 0xF008 service error
     *
     * @hide
     */
    public synchronized int open() {
        int ret = 0xF007;
        if(!mServiceReady) return 0xF007;
        try {
            Method open = mServiceClass.getMethod("open");
            ret = (int) open.invoke(mServiceInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 0xF008;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * close UCOM
     *
     * @hide
     */
    public synchronized void close() {
        // There is no mServiceReady check here: if loading failed, mServiceClass is null, the
        // NullPointerException is caught, and the call does nothing.
        try {
            Method close = mServiceClass.getMethod("close");
            close.invoke(mServiceInstance);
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
     * Send related commands to get the return value of Ucom. this function is not recommended,normally use getPinLevel/setPinLevel directly.
     * @param  cmd The command to UCOM
     * @param  data The data for the command
     * @return the ack data, or null on failure
     *
     * @hide
     */
    public synchronized byte[] serialCommand(int cmd, byte[] data) {
        // Null covers both an unloaded service and any failed reflective step; unlike the int
        // methods, this method has no separate service-error value.
        byte[] ret = null;
        try {
            Method serialCommand = mServiceClass.getMethod("serialCommand",new Class[]{int.class,byte[].class});
            ret = (byte[]) serialCommand.invoke(mServiceInstance,new Object[]{cmd,data});
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Get version of Ucomm
     * @return the version, or an empty string on failure
     *
     * @hide
     */
    public synchronized String getVersion() {
        // This method does not check mServiceReady, so an unloaded service also ends here with the
        // empty string.
        String ret = "";
        try {
            Method getVersion = mServiceClass.getMethod("getVersion");
            ret = (String) getVersion.invoke(mServiceInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return ret;
    }

    @SuppressLint("WrongConstant")
    public synchronized int idBoxPowerCtl(int value) {
        // The manager class is resolved by this library's own class loader, while the target
        // object comes from getSystemService on the service package context; each lookup failure
        // yields -1.
        Class<?> serviceClsae = null;
        try {
            serviceClsae = Class.forName("com.common.sdk.power.PowerControlServiceManager");
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
            return -1;
        }
        // Checks only the context, which can be set even when the service class failed to load, so
        // this call does not depend on mServiceReady.
        if (mServiceContext == null) return -1;
        Object serivce = mServiceContext.getSystemService("PowerControl");
        Method idBoxPowerCtl = null;
        try {
            idBoxPowerCtl = serviceClsae.getMethod("idBoxPowerCtl", int.class);
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
            return -1;
        }
        try {
            return (int) idBoxPowerCtl.invoke(serivce, value);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public synchronized void moduleUpdate(String path, IUpdateCallBack callback) {
        try {
            // The callback interface is loaded through the service package's class loader so that
            // the parameter type matches the one the service method declares.
            Method method = mServiceClass.getMethod("moduleUpdate", new Class[] { String.class, mServiceContext.getClassLoader().loadClass("com.common.callback.IUpdateCallBack") });
            // A dynamic proxy implementing that loader's interface stands in for the callback,
            // using an IUpdateCallBackHandler built from the caller's callback as its invocation
            // handler.
            Object o = Proxy.newProxyInstance(mServiceContext.getClassLoader(), new Class[] { mServiceContext.getClassLoader().loadClass("com.common.callback.IUpdateCallBack") }, new IUpdateCallBackHandler(callback));
            method.invoke(mServiceInstance, new Object[] {path, o });
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names matched by string equality: getPinLevel accepts only MONEYBOX_IN, and setPinLevel
     * accepts all the others.
     */
    public interface Peripheral {


        /**
         * USB port 1
         */
        String USB1 = "USB1";
        /**
         * USB port 2
         */
        String USB2 = "USB2";
        /**
         * USB port 3
         */
        String USB3 = "USB3";
        /**
         * USB port 4
         */
        String USB4 = "USB4";
        /**
         * USB port 5
         */
        String USB5 = "USB5";
        /**
         * USB port 6
         */
        String USB6 = "USB6";
        /**
         * MPOS Port 1
         */
        String MPOS1 = "MPOS1";
        /**
         * MPOS Port 2
         */
        String MPOS2 = "MPOS2";
        /**
         * MONEYBOX Port OUTPUT
         */
        String MONEYBOX_OUT = "MONEYBOX_OUT";
        /**
         * MONEYBOX Port INPUT
         */
        String MONEYBOX_IN = "MONEYBOX_IN";
        /**
         * LAN port
         */
        String LAN = "LAN";
    }
}
