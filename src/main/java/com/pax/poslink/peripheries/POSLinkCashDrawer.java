/*
 * Opens the cash drawer and reads its status through a BaseSystemManager loaded by reflection from
 * the dex that NeptuneBase.loadDex returns, with the class kept as an app-wide singleton holding
 * the application context. Each call reloads that class and fetches its instance. Failures never
 * throw to the caller; they become -1 or result 209901.
 */
package com.pax.poslink.peripheries;

import android.content.Context;

import com.pax.poslink.util.LogStaticWrapper;

import java.lang.reflect.Method;

import dalvik.system.DexClassLoader;

public class POSLinkCashDrawer {
    private static POSLinkCashDrawer instance;
    private Context context;

    private POSLinkCashDrawer(Context context) {
        this.context = context;
    }

    public static synchronized POSLinkCashDrawer getInstance(Context context) {
        if (instance == null) {
            instance = new POSLinkCashDrawer(context.getApplicationContext());
        }
        return instance;
    }

    public int cashBoxStatus() {
        try {
            Object baseSystemManager = loadBaseSystemManager(context);
            Method cashBoxStatus = baseSystemManager.getClass().getMethod("cashBoxStatus");
            // The platform's status value is returned unchanged; -1 is also what any load or
            // reflection failure returns.
            return (int) cashBoxStatus.invoke(baseSystemManager);
        } catch (Exception e) {
            LogStaticWrapper.getLog().exceptionLog(e);
            return -1;
        }
    }

    private static Object loadBaseSystemManager(Context context) throws Exception {
        DexClassLoader dexClassLoader = NeptuneBase.loadDex(context);
        Class<?> aClass = dexClassLoader.loadClass("com.pax.api.BaseSystemManager");

        Method getInstanceMethod = aClass.getMethod("getInstance");
        return getInstanceMethod.invoke(null);
    }

    public ProcessResult open() {
        LogStaticWrapper.getLog().v("Open Cash Drawer...");
        try {
            Object baseSystemManager = loadBaseSystemManager(context);
            Method cashBoxPopup = baseSystemManager.getClass().getMethod("cashBoxPopup");
            cashBoxPopup.invoke(baseSystemManager);
            // 000000 is reported once cashBoxPopup returns without throwing.
            return new ProcessResult("000000");
        } catch (Exception e) {
            e.printStackTrace();
            LogStaticWrapper.getLog().exceptionLog(e);
        }
        return new ProcessResult("209901");
    }
}
