/*
 * Drives a cash drawer through a backend chosen in init. Without the service APK, the backend is a
 * system power-control service obtained with getSystemService. With it, the backend is a class
 * loaded by reflection from the com.common.service package. init must run first, since it fills
 * the shared static serviceClass and serviceInstance that every other method reads. Each operation
 * checks again which backend applies, looks up a method by name and invokes it while holding the
 * MoneyBox class lock. Reflection failures are printed and returned as an error code rather than
 * thrown.
 */
package com.common.apiutil.moneybox;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.common.apiutil.NoClassObjectsException;
import com.common.apiutil.util.SystemUtil;

import java.lang.reflect.Constructor;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import com.common.apiutil.ErrorReporter;
public class MoneyBox {
    /**
     * Backend object set by init; while it and serviceClass are null, calls end in the caught
     * NullPointerException and return the error code.
     */
    public static Object serviceInstance = null;
    public static Class serviceClass     = null;

    public static void init(Context context) {
        SystemUtil.releaseReflectionLimit();
        if (!SystemUtil.isInstallServiceApk()){
            /*未安装服务apk时使用系统电源控制服务*/
            try {
                serviceClass  = Class.forName("com.common.sdk.power.PowerControlServiceManager");
                serviceInstance = context.getSystemService("PowerControl");
                return;
            } catch (ClassNotFoundException e) {
                // When the manager class is missing, init returns without setting either field.
                return;
            }

        }
        Context act;
        try {
            // Only a service package that is part of the system image is loaded.
            if ((context.getPackageManager().getApplicationInfo("com.common.service", 0).flags & ApplicationInfo.FLAG_SYSTEM) == 0) {
                // Thrown so that a non-system package takes the same quiet return as a missing
                // one.
                throw new PackageManager.NameNotFoundException("com.common.service");
            }
            //获取另一个apk的上下文环境
            act = context.createPackageContext("com.common.service", Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);//高风险代码 勿动
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return;
        } catch (NullPointerException e){
            // A NullPointerException during these lookups is reported, and init returns without a
            // backend.
            ErrorReporter.report();
            return;
        }
        try {
            //加载另一个apk中的类
            serviceClass = act.getClassLoader().loadClass("com.common.service.power.MoneyBox");
            // Looks for a declared constructor with exactly one parameter; the caller's Context,
            // not the service package context, is passed to it.
            Constructor[] cons =  serviceClass.getDeclaredConstructors();
            Constructor con = null;
            for ( int i = 0; i<cons.length; i++) {
                con = cons[i];
                if (con.getGenericParameterTypes().length == 1)/*长度为1的构造方法*/
                    break;
            }
            serviceInstance = con.newInstance(context);
        } catch (Exception e) {
            // Any failure in the block above, including an exception from the constructor, leads
            // to this older class, which is built with its no-argument constructor.
            try {
                //回退到旧的钱箱类
                serviceClass = act.getClassLoader().loadClass("com.telpo.tps550.api.moneybox.MoneyBox");
                serviceInstance = serviceClass.newInstance();
            } catch (ClassNotFoundException e1) {
                // Failures of the fallback are only printed or reported, so init can end without a
                // usable backend.
                e1.printStackTrace();
            } catch (IllegalAccessException e1) {
                e1.printStackTrace();
            } catch (InstantiationException e1) {
                e1.printStackTrace();
            } catch (NullPointerException e1) {
                ErrorReporter.report();
            }
        }

    }

    /**
     * Switches the drawer on, through moneyBoxPower(1) or the service's no-argument open, and
     * returns -1 rather than 0xF007 when reflection fails.
     */
    @Deprecated
    public static int open(){
        // Uses the same class lock as the static synchronized overloads, so calls to the drawer
        // never interleave.
        synchronized(MoneyBox.class){
            try {
                if (!SystemUtil.isInstallServiceApk()){
                    Method method = serviceClass.getMethod("moneyBoxPower", int.class);
                    return (Integer)method.invoke(serviceInstance, 1);
                }
                Method method = serviceClass.getMethod("open");
                return (Integer)method.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (java.lang.NullPointerException e){
                // The exception is created only to print a stack trace; nothing is thrown.
                new NoClassObjectsException().printStackTrace();
            }
            return -1;
        }
    }

    /**
     * Pulses the drawer for a fixed 450 ms. On the power-control backend, power goes on, the
     * thread sleeps, and the result of switching power off is returned. On the service backend,
     * type and 450 are passed to open(int, int).
     */
    public static synchronized int open(int type){
        try {
            if (!SystemUtil.isInstallServiceApk()){
                //通电后等待再断电
                Method method = serviceClass.getMethod("moneyBoxPower", int.class);
                int res = (Integer)method.invoke(serviceInstance, 1);
                // Only a result of 0 from powering on leads to the sleep and the power-off call.
                if (res == 0) {
                    try {
                        // The sleep holds the class lock, so other calls to the drawer wait for
                        // the whole pulse.
                        Thread.sleep(450);
                    } catch (InterruptedException e) {
                        // An interrupt cuts the pulse short, but power is still switched off
                        // afterwards.
                        e.printStackTrace();
                    }
                    return (Integer)method.invoke(serviceInstance, 0);
                }
            }
            Method method = serviceClass.getMethod("open", int.class,int.class);
            return (Integer)method.invoke(serviceInstance,type,450);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return 0xF007;
    }

    /**
     * Works like open(type) with a pulse length chosen by the caller; for example, open(1, 200)
     * keeps power on for about 200 ms before switching it off.
     */
    public static synchronized int open(int type, int duration_in_ms){
        try {
            if (!SystemUtil.isInstallServiceApk()){
                //通电后等待再断电
                Method method = serviceClass.getMethod("moneyBoxPower", int.class);
                int res = (Integer)method.invoke(serviceInstance, 1);
                if (res == 0) {
                    try {
                        // A negative duration makes Thread.sleep throw IllegalArgumentException,
                        // and no catch below handles it.
                        Thread.sleep(duration_in_ms);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    return (Integer)method.invoke(serviceInstance, 0);
                }
            }
            Method method = serviceClass.getMethod("open", int.class,int.class);
            return (Integer) method.invoke(serviceInstance,type,duration_in_ms);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }

        return 0xF007;
    }

    /**
     * Switches drawer power off, or calls the service's close, and returns -1 when reflection
     * fails.
     */
    @Deprecated
    public static int close(){
        synchronized(MoneyBox.class){
            try {
                if (!SystemUtil.isInstallServiceApk()){
                    Method method = serviceClass.getMethod("moneyBoxPower", int.class);
                    return (Integer)method.invoke(serviceInstance, 0);
                }
                Method method = serviceClass.getMethod("close");
                return (Integer)method.invoke(serviceInstance);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (java.lang.NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return -1;
        }

    }

    /**
     * Reads the drawer state through getMoneyBoxState on the power-control backend, or through
     * getState with type fixed at 1 on the service backend.
     */
    @Deprecated
    public static int getState(){
        synchronized(MoneyBox.class){
            try {
                if (!SystemUtil.isInstallServiceApk()){
                    Method method = serviceClass.getMethod("getMoneyBoxState");
                    return (Integer)method.invoke(serviceInstance);
                }
                Method method = serviceClass.getMethod("getState",int.class);
                return (Integer)method.invoke(serviceInstance,1);
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (java.lang.NullPointerException e){
                new NoClassObjectsException().printStackTrace();
            }
            return 0xF007;
        }

    }
    /**
     * Works like getState() but passes type on to the service backend; the power-control backend
     * ignores type.
     */
    public static synchronized int getState(int type){
        try {
            if (!SystemUtil.isInstallServiceApk()){
                Method method = serviceClass.getMethod("getMoneyBoxState");
                return (Integer)method.invoke(serviceInstance);
            }
            Method method = serviceClass.getMethod("getState",int.class);
            return (Integer)method.invoke(serviceInstance,type);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            e.printStackTrace();
        } catch (java.lang.NullPointerException e){
            new NoClassObjectsException().printStackTrace();
        }
        return 0xF007;
    }
}
