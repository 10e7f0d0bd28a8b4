/*
 * Puts a device power-control service behind one object that forwards each call by reflection. The
 * constructor picks the target. When SystemUtil reports the service package is not installed, it
 * loads a framework manager class and fetches the matching system service; otherwise it loads a
 * class from a system-image package and builds an instance with the caller's context. Every public
 * method then looks up a same-named or mapped method on serviceClass, invokes it on
 * serviceInstance and returns the integer result. A throw from the target method becomes 61448,
 * and every other caught failure, including a null class or instance, becomes 61447.
 */
package com.common.apiutil.powercontrol;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.common.apiutil.ErrorReporter;
/**
 * Every public method is synchronized on the instance, so calls through one PowerControl run one
 * at a time. Separate PowerControl objects do not share that lock.
 */
public class PowerControl {
    /**
     * Receiver for every reflective call. It stays null when the constructor's lookup or
     * construction fails, and later calls then end in a caught NullPointerException and return
     * 61447.
     */
    public Object serviceInstance = null;
    /**
     * Holds the caller's context, or the package context created in the service-package branch.
     */
    public Context context;
    /**
     * Class searched by name in every method. It stays null after a ClassNotFoundException or a
     * failed system-package check, so each later getMethod call throws NullPointerException and
     * the method returns 61447.
     */
    public Class<?> serviceClass;

    /**
     * @param mContext 为Context对象.
     */
    @SuppressLint("WrongConstant")
    public PowerControl(Context mContext) {

        // Runs once per construction, before either branch performs any reflective lookup.
        SystemUtil.releaseReflectionLimit();
        this.context = mContext;
        // Chooses the backend. False selects the framework manager class plus the system service
        // named PowerControl; true selects the class loaded from the com.common.service package.
        if (!SystemUtil.isInstallServiceApk()) {
            try {
                serviceClass = Class.forName("com.common.sdk.power.PowerControlServiceManager");
                // The service name is passed as a plain string, which is why the constructor
                // suppresses WrongConstant. A null result leaves serviceInstance null.
                serviceInstance = mContext.getSystemService("PowerControl");
            } catch (ClassNotFoundException e) {
                // Only the stack trace is printed. The object is still constructed, with
                // serviceClass and serviceInstance left null.
                e.printStackTrace();
            }
        } else {
            try {
                // CONTEXT_INCLUDE_CODE is required for the returned context's class loader to load
                // classes from the other package. Without it, the loadClass call below cannot see
                // that code. The field context is replaced here, but the service instance is still
                // built with the caller's mContext.
                // Only a service package that is part of the system image is loaded.
                ApplicationInfo serviceInfo = mContext.getPackageManager().getApplicationInfo("com.common.service", 0);
                // Throwing NameNotFoundException sends a package outside the system image into the
                // same catch as a missing package, so neither serviceClass nor serviceInstance is
                // set.
                if ((serviceInfo.flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                    throw new PackageManager.NameNotFoundException("com.common.service");
                }
                context = mContext.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
                // The class comes from the package context's class loader, so serviceClass belongs
                // to that loader rather than to this library's loader.
                serviceClass = context.getClassLoader().loadClass("com.common.service.power.PowerControl");
                Constructor[] serviceConstructors = serviceClass.getDeclaredConstructors();
                Constructor constructor = null;
                // Stops at the first declared constructor with exactly one parameter, matching the
                // single mContext argument passed below. If none has one parameter, the last
                // constructor in the array stays selected. If the class declares no constructors,
                // the variable stays null.
                for (int i = 0; i < serviceConstructors.length; i++) {
                    constructor = serviceConstructors[i];
                    if (constructor.getGenericParameterTypes().length == 1) {
                        break;
                    }
                }
                serviceInstance = constructor.newInstance(mContext);
            } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InstantiationException e) {
                e.printStackTrace();
            } catch (NullPointerException e) {
                // Catches the null-constructor case, among other null cases. Unlike the other
                // catches here, it reports through ErrorReporter instead of printing a trace.
                ErrorReporter.report();
            } catch (InvocationTargetException e) {
                // An exception thrown inside the target constructor arrives wrapped in
                // InvocationTargetException, and only its trace is printed.
                e.printStackTrace();
            }
        }
    }

    /**
     * 蜂鸣器电源控制 beepPower
     *
     * @param opentag PowerControlUtil.OPEN 或者PowerControlUtil.CLOSE
     * @return 设置是否成功 int
     */
    public synchronized int beepPower(int opentag)

    {

        try {
            // The lookup runs on every call and is not cached. If the target has no public
            // beepPower(int), NoSuchMethodException leads to the 61447 fall-through below.
            Method beepPower = serviceClass.getMethod("beepPower", int.class);
            // The cast unboxes the target's result. A null result throws NullPointerException,
            // which is caught below, so the method returns 61447.
            return ((Integer) beepPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            // InvocationTargetException means the lookup and the call both worked but the target
            // method itself threw. That case gets its own code, 61448, distinct from the
            // fall-through value.
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // This path prints a new NoClassObjectsException trace instead of the caught
            // exception. Some methods print e instead, but both paths return 61447.
            new NoClassObjectsException().printStackTrace();

        }

        // Reached after IllegalAccessException, NoSuchMethodException or NullPointerException;
        // each of these only prints a trace.
        return 61447;
    }

    /**
     * 解码板模块电源控制 decodePower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int decodePower(int opentag)
    {

        try {
            // Whatever integer the target returns is passed back unchanged. This wrapper itself
            // only produces 61448 and 61447.
            Method decodePower = serviceClass.getMethod("decodePower", int.class);
            return ((Integer) decodePower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // Prints the caught NullPointerException itself, for example when serviceClass is null
            // after a failed constructor.
            e.printStackTrace();

        }
        return 61447;

    }

    /**
     * 扩展的第一个网卡电源控制 ethernetPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功  如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int ethernetPower(int opentag) {

        try {
            // opentag is forwarded as the only argument, so ethernetPower(1) calls the target's
            // ethernetPower(1) with no range check.
            Method ethernetPower = serviceClass.getMethod("ethernetPower", int.class);
            return ((Integer) ethernetPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
        return 61447;
    }

    /**
     * 指纹电源控制 fingerPrintPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功  如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int fingerPrintPower(int opentag)
    {

        try {
            // getMethod finds only public methods, including inherited ones. A non-public
            // fingerPrintPower on the target therefore counts as missing and yields 61447.
            Method fingerPrintPower = serviceClass.getMethod("fingerPrintPower", int.class);
            return ((Integer) fingerPrintPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();

        }
        return 61447;
    }

    /**
     * 获取拨码开关状态 getDialSwitchStatus
     *
     * @return 拨码开关状态    如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int getDialSwitchStatus()
    {

        try {
            // Looked up with no parameter types, so only a zero-argument getDialSwitchStatus on
            // the target matches.
            Method getDialSwitchStatus = serviceClass.getMethod("getDialSwitchStatus");
            // The (int) cast unboxes the Object result through Integer. A null result throws
            // NullPointerException and the method returns 61447.
            return (int) getDialSwitchStatus.invoke(serviceInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();

        }
        return 61447;
    }

    /**
     * LCD屏状态获取 getLcdExistStatus
     *
     * @return LCD屏存在状态 int SYSTEM_EXIST或者 SYSTEM_NOT_EXIST或者 ERROR_POWRCONTROL_OTHERS
     */
    public synchronized int getLcdExistStatus(int screenNumber) {

        try {
            // The target method is named getLcdState, not getLcdExistStatus. screenNumber is
            // forwarded as its only argument.
            Method getLcdState = serviceClass.getMethod("getLcdState", int.class);
            return ((Integer) getLcdState.invoke(serviceInstance, screenNumber));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return 61447;
    }


    /**
     * 指静脉议电源控制 irisPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 电源状态 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int irisPower(int opentag)
    {

        try {
            // Matches only a public irisPower(int) on the target. The value of opentag is not
            // checked here.
            Method irisPower = serviceClass.getMethod("irisPower", int.class);
            return ((Integer) irisPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * 扩展的第2个网卡电源控制 lanPower
     *
     * @param opentag  PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @param lanIndex 第2个网卡的索引 int
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int lanPower(int opentag, int lanIndex)

    {

        try {
            // Both parameter types are int.class, so the target needs lanPower(int, int). The
            // arguments are passed in the order opentag, then lanIndex.
            Method lanPower = serviceClass.getMethod("lanPower", new Class[]{int.class, int.class});
            return ((Integer) lanPower.invoke(serviceInstance, opentag, lanIndex));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return 61447;
    }

    /**
     * 杂项电源控制 miscPower
     *
     * @param name    设备名称 String
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int miscPower(String name, int opentag)
    {

        try {
            // Matched by the parameter types String then int. A null name is forwarded as is,
            // because invoke accepts null for a reference parameter.
            Method miscPower = serviceClass.getMethod("miscPower", String.class, int.class);
            return ((Integer) miscPower.invoke(serviceInstance, name, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * 磁条读卡器电源控制 mposPower
     *
     * @param powerNum portNum   磁条电源端口，若控制所有端口则设置为-1 int    opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE int
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int mposPower(int powerNum, int opentag)
    {

        try {
            // The argument order is powerNum first, then opentag, which is the reverse of
            // lanPower. The value -1 for all ports is forwarded without any handling here.
            Method magnetic_power = serviceClass.getMethod("mposPower", new Class[]{int.class, int.class});
            return ((Integer) magnetic_power.invoke(serviceInstance, powerNum, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return 61447;
    }

    /**
     * nfc读卡模块电源控制 nfcPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int nfcPower(int opentag)
    {
        try {
            // The backend is checked again on every call rather than read from a stored flag. With
            // the framework manager backend the call goes to usbNfcPower; with the package backend
            // it goes to nfcPower. Both agree with the constructor's choice only while SystemUtil
            // gives the same answer.
            if (!SystemUtil.isInstallServiceApk()) {
                Method usbnfcPower = serviceClass.getMethod("usbNfcPower", int.class);
                return ((Integer) usbnfcPower.invoke(serviceInstance, opentag));
            } else {
                Method nfopower = serviceClass.getMethod("nfcPower", int.class);
                return ((Integer) nfopower.invoke(serviceInstance, opentag));
            }
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * psam卡电源控制 psamcardPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int psamcardPower(int opentag)
    {

        try {
            // Same lookup and invoke as the other single-int power methods, targeting
            // psamcardPower(int).
            Method psamcardPower = serviceClass.getMethod("psamcardPower", int.class);
            return ((Integer) psamcardPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * PSP电源控制 pspPower
     *
     * @param opentag PowerControlUtil.OPEN 或 PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int pspPower(int opentag)
    {

        try {
            // Targets pspPower(int). A null serviceInstance reaches invoke and is caught as
            // NullPointerException.
            Method pspPower = serviceClass.getMethod("pspPower", int.class);
            return ((Integer) pspPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * 继电器电源控制 relayPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int relayPower(int opentag)
    {

        try {
            // Because the method is synchronized, a slow relayPower on the target blocks every
            // other call on this PowerControl until it returns.
            Method relayPower = serviceClass.getMethod("relayPower", int.class);
            return ((Integer) relayPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // On a null class or instance, this prints a NoClassObjectsException trace rather than
            // the NullPointerException, then falls through to 61447.
            new NoClassObjectsException().printStackTrace();

        }
        return 61447;
    }


    /**
     * RS485电源控制 rs485Power
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int rs485Power(int opentag)
    {

        try {
            // Targets rs485Power(int). A result of 61447 or 61448 from the target itself cannot be
            // told apart from this wrapper's own failure codes.
            Method rs485Power = serviceClass.getMethod("rs485Power", int.class);
            return ((Integer) rs485Power.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();

        }
        return 61447;
    }


    /**
     * 税控设备电源控制 taxPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int taxPower(int opentag) {

        try {
            // Sets tax-device power. getTaxBusyState, further down, reads the matching busy state
            // through the same serviceInstance.
            Method taxPower = serviceClass.getMethod("taxPower", int.class);
            return ((Integer) taxPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return 61447;
    }

    /**
     * Interface for powerIC suspension and wake-up处理TP休眠控制接口
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int tpSuspendControl(int opentag)
    {

        try {
            // The target method has the same name, tpSuspendControl, and takes opentag as its
            // single int argument.
            Method tpSuspendControl = serviceClass.getMethod("tpSuspendControl", int.class);
            return ((Integer) tpSuspendControl.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * UHF电源控制 uhfPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int uhfPower(int opentag)
    {

        try {
            // Targets uhfPower(int). Failures inside that method surface as 61448.
            Method uhfPower = serviceClass.getMethod("uhfPower", int.class);
            return ((Integer) uhfPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * 扩展USB摄像头电源控制 usbCameraPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int usbCameraPower(int opentag)
    {

        try {
            // Targets usbCameraPower(int). Like every other method, it shares the one instance
            // lock.
            Method usbCameraPower = serviceClass.getMethod("usbCameraPower", int.class);
            return ((Integer) usbCameraPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * 扩展USB-NFC读卡电源控制(不再推荐使用) usbNfcPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    @Deprecated
    public synchronized int usbNfcPower(int opentag)
    {

        try {
            // Deprecated, but it still calls usbNfcPower on whichever backend is active. nfcPower
            // uses that target method only with the framework manager backend.
            Method usbNfcPower = serviceClass.getMethod("usbNfcPower", int.class);
            return ((Integer) usbNfcPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * 扩展USB电源控制 usbPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int usbPower(int opentag)
    {

        try {
            // The lookup with the single type int selects the one-argument target overload. The
            // two-argument wrapper below looks up (int, int), so each wrapper reaches its own
            // overload.
            Method usbPower = serviceClass.getMethod("usbPower", int.class);
            return ((Integer) usbPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * 扩展USB电源控制 usbPower
     *
     * @param opentag 1为开启电源，0为关闭电源 int
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int usbPower(int portNum, int opentag)
    {
        try {
            // portNum is passed first, then opentag.
            Method usbPower = serviceClass.getMethod("usbPower", new Class[]{int.class, int.class});
            return ((Integer) usbPower.invoke(serviceInstance, portNum, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            // A null class or instance prints a NoClassObjectsException trace here, then falls
            // through to 61447.
            new NoClassObjectsException().printStackTrace();
        }
        return 61447;
    }

    /**
     * 语音芯片电源控制 voicechipPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int voicechipPower(int opentag)
    {

        try {
            // The target method is voicechipPower, the same name as this wrapper.
            Method voicePoweron = serviceClass.getMethod("voicechipPower", int.class);
            return ((Integer) voicePoweron.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * 语音芯片升级电源控制  voicechipUpgrade
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int voicechipUpgrade(int opentag)
    {

        try {
            // Targets voicechipUpgrade(int), a separate target method from voicechipPower.
            Method voicechipUpgrade = serviceClass.getMethod("voicechipUpgrade", int.class);
            return ((Integer) voicechipUpgrade.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * 二代证模块电源控制 idBoxPowerCtl
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int idBoxPowerCtl(int opentag)
    {

        try {

            // Targets idBoxPowerCtl(int) and forwards opentag unchanged.
            Method idBoxPowerCtl = serviceClass.getMethod("idBoxPowerCtl", int.class);
            return ((Integer) idBoxPowerCtl.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return 61447;
    }

    /**
     * TAX设备状态获取 getTaxBusyState
     *
     * @return 获取设备是否在商用忙状态 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others
     */
    public synchronized int getTaxBusyState()
    {

        try {

            // A zero-argument lookup, like getDialSwitchStatus.
            Method getTaxBusyState = serviceClass.getMethod("getTaxBusyState");
            // The result is unboxed by an (int) cast, so a null result from the target becomes a
            // caught NullPointerException and the method returns 61447.
            return (int) getTaxBusyState.invoke(serviceInstance);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            new NoClassObjectsException().printStackTrace();
        }
        return 61447;
    }

    /**
     * 斑马打印模块电源控制 zinkPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int zinkPower(int opentag)
    {


        try {
            // Targets zinkPower(int). Its catches print the caught exception itself in each case.
            Method zinkPower = serviceClass.getMethod("zinkPower", int.class);
            return ((Integer) zinkPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * IC卡电源控制 iccardPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int iccardPower(int opentag)
    {

        try {
            // Targets iccardPower(int). Any integer it returns is passed back without change.
            Method iccardPower = serviceClass.getMethod("iccardPower", int.class);
            return ((Integer) iccardPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        return 61447;
    }

    /**
     * 身份证模块电源控制 idcardPower
     *
     * @param opentag PowerControlUtil.OPEN  或者  PowerControlUtil.CLOSE
     * @return 设置是否成功 如果模块存在且返回错误，则错误码为PowerControlUtil.Error_modularExistsError
     * 如果不存在对应的模块，则为POWERCONTROL.Error_Others. 成功则为POWERCONTROL.Error_NONE
     */
    public synchronized int idcardPower(int opentag)
    {

        try {

            // Targets idcardPower(int), a separate target method from idBoxPowerCtl.
            Method idcardPower = serviceClass.getMethod("idcardPower", int.class);
            return ((Integer) idcardPower.invoke(serviceInstance, opentag));
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
            return 61448;
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (NullPointerException e) {
            e.printStackTrace();
        }
        // The fall-through value, shared by every method in this class, for failures other than a
        // throw from the target method.
        return 61447;
    }
}
